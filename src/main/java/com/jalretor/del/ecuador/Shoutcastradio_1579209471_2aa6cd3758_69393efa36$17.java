package com.jalretor.del.ecuador;

/**
 * Opens dialog 2 with only the item's title and link and every other field blank. Unlike the
 * callback, refreshControls runs here before the fields are set.
 */
final class Shoutcastradio_1579209471_2aa6cd3758_69393efa36$17 implements Runnable {
    final Shoutcastradio_1579209471_2aa6cd3758_69393efa36 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579209471_2aa6cd3758_69393efa36$17(Shoutcastradio_1579209471_2aa6cd3758_69393efa36 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.refreshControls();
        this.outer.dialogTitle = this.audioItem.title;
        this.outer.dialogArtist = "";
        this.outer.dialogTrack = "";
        this.outer.dialogAlbum = "";
        this.outer.dialogComment = "";
        this.outer.dialogLink = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.trackInfoLoaded = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
