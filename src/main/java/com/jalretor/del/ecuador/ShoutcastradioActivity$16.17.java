/*
 * Handles the result of a track-info lookup for one audio item by closing the progress dialog,
 * stopping the lookup, copying the item and track details into the activity, and then showing the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.itemTitle = this.audioItem.title;
        if(trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        }
        else {
            // A null result stores empty strings rather than leaving the previous track's artist,
            // title and album in place.
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }

        this.activity.trackExtra = "";
        this.activity.itemDescription = this.audioItem.description;
        this.activity.applyTrackInfo();
        // trackInfoReady is already true when refreshControls runs, and the info dialog is shown
        // only after both.
        this.activity.trackInfoReady = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
