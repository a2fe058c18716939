/*
 * Fallback that shows the track-info dialog with only the item's title and description, leaving
 * artist, album, genre and comment blank, after closing the progress dialog and dropping the
 * pending request.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$17 implements Runnable {
    final Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa
            outer;
    final AudioItem item;

    Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$17(
            Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.cancelTrackInfoRequest();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // Called after the fields are filled so the refresh shows the item's values.
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
