/*
 * Runnable that swaps the progress dialog for the track-info dialog of one item, filling title and
 * url from the item and blanking artist, album, description and comment.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfo implements Runnable {
    final Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer;
    final AudioItem item;

    Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfo(Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.onTrackInfoLoaded();
        this.outer.prepareTrackInfoDialog();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoDescription = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        // The fields are filled before updateTrackInfo and showDialog, so the dialog shows this
        // item; in this path prepareTrackInfoDialog runs before they are filled.
        this.outer.updateTrackInfo();
        this.outer.trackInfoRequested = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
