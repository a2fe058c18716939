/*
 * Opens the track info dialog for an AudioItem when no track info came back. It closes the waiting
 * dialog and stops the progress. It then blanks artist, title, album and comment, keeping only the
 * item's title and description.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976436_db06cc3c14_dd41602e48$17 implements Runnable {
    final Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578976436_db06cc3c14_dd41602e48$17(Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopProgress();
        // Unlike the reply path in $16, the dialog reset here runs before the fields are filled.
        outer.resetTrackInfoDialog();
        outer.infoItemTitle = audioItem.title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoItemDetails = audioItem.description;
        outer.updateTrackInfoText();
        outer.showingTrackInfo = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
