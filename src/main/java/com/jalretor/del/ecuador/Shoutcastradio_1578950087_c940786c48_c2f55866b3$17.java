/*
 * Shows the track info dialog for an item that has no stream to look up, with only the station's
 * name and description filled and every track field empty.
 */
package com.jalretor.del.ecuador;

/**
 * Same steps as TrackInfoListener with no track info, except that refreshControls runs before the
 * fields are assigned.
 */
final class Shoutcastradio_1578950087_c940786c48_c2f55866b3$17 implements Runnable {
    final AudioItem audioItem;
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 activity;

    Shoutcastradio_1578950087_c940786c48_c2f55866b3$17(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3, AudioItem audioItem) {
        this.activity = shoutcastradio_1578950087_c940786c48_c2f55866b3;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // No lookup was started for this item, but this still cancels an earlier one and its
        // pending timeout.
        this.activity.stopTrackInfoLookup();
        // In the base class refreshControls only invalidates the menu, whose state rests on the
        // selected item and the cache rather than on these fields.
        this.activity.refreshControls();
        this.activity.stationName = this.audioItem.title;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.stationDetails = this.audioItem.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
