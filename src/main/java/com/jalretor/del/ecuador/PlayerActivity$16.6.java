/*
 * Handles track info for one AudioItem: closes the progress dialog, stops the lookup, fills the
 * activity's track fields, then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$16(final PlayerActivity playerActivity, final AudioItem audioItem) {
        activity = playerActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Title and description always come from the item; only artist, album and genre come from
        // the info, or are empty when it is null.
        activity.trackTitle = item.title;
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        }
        else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.applyTrackInfo();
        // The ready flag is set after applyTrackInfo, so refreshControls sees it set.
        activity.trackInfoReady = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
