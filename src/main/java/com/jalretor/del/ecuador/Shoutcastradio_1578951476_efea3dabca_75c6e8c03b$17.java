/*
 * Runnable that opens the track info dialog without lookup data: artist, track title, album and
 * comment are blanked and only the item's title and description are filled in.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$17
    implements Runnable {
    final Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer;
    final AudioItem item;

    Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$17(
            Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer,
            AudioItem audioitem) {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Unlike the lookup callback, this refreshes the controls before the info fields are set
        // and before infoDialogShown becomes true.
        outer.refreshControls();
        outer.infoItemTitle = item.title;
        outer.infoArtist = "";
        outer.infoTrackTitle = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        outer.applyTrackInfo();
        outer.infoDialogShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
