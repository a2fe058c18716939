/*
 * Runnable that ends a track-info request for one item without looked-up data: it closes the
 * in-progress dialog, stops the lookup and refreshes the controls, then fills the info fields from
 * the item, with empty artist, album, genre and comment, and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$17 implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer;

    Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$17(Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        // Here the controls refresh before trackInfoReady is set, the reverse of the callback
        // path.
        this.outer.refreshControls();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.trackInfoReady = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
