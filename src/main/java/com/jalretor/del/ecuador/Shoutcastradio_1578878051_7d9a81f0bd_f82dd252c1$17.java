/*
 * Shows the track info dialog for one audio item without any lookup result, filling in only its
 * title and URL after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$17 implements Runnable {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;
    final AudioItem item;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$17(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // The fields match the null-result case of the lookup callback, but here refreshControls
        // runs before they are set and before infoRequested becomes true.
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.infoRequested = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
