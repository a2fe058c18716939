/*
 * Runnable that ends a track-info lookup without details: it closes the progress dialog, stops the
 * lookup and shows the info dialog with only the item's title and description filled in.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$17 implements Runnable {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 activity;
    final AudioItem item;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$17(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer, AudioItem audioItem) {
        this.activity = outer;
        this.item = audioItem;
    }

    /**
     * Same as the null-info path of the callback, but refreshControls runs here before the info fields
     * are filled.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoTitle = this.item.title;
        // Artist, album, genre and comment are blanked so no values from an earlier track remain
        // in the dialog.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
