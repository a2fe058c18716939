/*
 * Closes the progress dialog, stops the lookup and opens the track-info dialog with only the
 * item's title and description, clearing artist, title, album and extra.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17 implements Runnable {
    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$17(RadioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.refreshControls();
        this.outer.infoItemTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoTitle = "";
        this.outer.infoAlbum = "";
        this.outer.infoExtra = "";
        this.outer.infoItemDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
