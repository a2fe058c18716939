/*
 * Receives track details for an item. It clears the progress dialog and stops the lookup, fills
 * the activity's track fields from the result and the item, then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$16 implements TrackInfoCallback {
    final ShoutcastradioPlayerActivity outer;
    final AudioItem item;

    ShoutcastradioPlayerActivity$16(ShoutcastradioPlayerActivity activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.trackTitle = item.title;

        // A null result still shows the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        }
        else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }

        outer.trackComment = "";
        outer.trackDescription = item.description;

        // All fields are set before applyTrackInfo runs.
        outer.applyTrackInfo();
        outer.trackInfoLoaded = true;
        outer.refreshControls();

        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
