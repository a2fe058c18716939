/*
 * Handles a finished track-info lookup for one audio item. It closes the progress dialog and stops
 * the lookup, copies the item and the info into the activity's track fields, and shows the track
 * info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$16(PlayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.trackItemName = this.item.title;
        // A null result still opens the dialog, with artist, title and album set to empty strings
        // rather than null.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackComment = "";
        this.activity.trackItemUrl = this.item.url;
        // applyTrackInfo runs before trackInfoReady is set, and refreshControls runs after, so the
        // refresh sees the ready flag.
        this.activity.applyTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
