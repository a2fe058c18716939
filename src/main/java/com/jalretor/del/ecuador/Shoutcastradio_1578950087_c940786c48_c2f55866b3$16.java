/*
 * Finishes a track info lookup for one station item: drops the progress dialog, stops the lookup
 * and its timeout, fills the owning screen's info fields from the item and the answer, and opens
 * the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950087_c940786c48_c2f55866b3$16 implements TrackInfoCallback {
    final AudioItem item;
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 activity;

    Shoutcastradio_1578950087_c940786c48_c2f55866b3$16(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3, AudioItem audioItem) {
        this.activity = shoutcastradio_1578950087_c940786c48_c2f55866b3;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Removing the pending timeout keeps it from running the failure runnable after this
        // answer has come.
        this.activity.stopTrackInfoLookup();
        this.activity.stationName = this.item.title;
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackComment = "";
        this.activity.stationDetails = this.item.description;
        // The dialog text is built here, so it must follow the field writes; showDialog comes
        // after it because onPrepareDialog copies that text into the dialog.
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.refreshControls();
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
