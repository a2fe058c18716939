/*
 * Runnable that ends a track-info lookup without a result: it fills the same activity fields as
 * the lookup callback, with empty artist, title, album and comment, then shows the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$17 implements Runnable {
    final AudioItem audioItem;
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 activity;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$17(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657, AudioItem audioItem) {
        this.activity = shoutcastradio_1578878941_9e8b908079_99febd6657;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Here refreshControls runs before showingTrackInfo is set to true, whereas the lookup
        // callback calls it after setting the flag.
        this.activity.refreshControls();
        this.activity.infoItemTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
