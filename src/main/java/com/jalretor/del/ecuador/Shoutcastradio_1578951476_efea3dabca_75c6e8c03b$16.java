/*
 * Callback for a finished track info lookup: it closes the progress dialog, stops the lookup,
 * copies the result into the outer object's info fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$16
    implements TrackInfoCallback {
    final Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer;
    final AudioItem item;

    Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$16(
            Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer,
            AudioItem audioitem) {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        outer.infoItemTitle = item.title;
        // A null result still leads to the dialog, with artist, track title and album set to empty
        // strings.
        if (track != null) {
            outer.infoArtist = track.artist;
            outer.infoTrackTitle = track.title;
            outer.infoAlbum = track.album;
        } else {
            outer.infoArtist = "";
            outer.infoTrackTitle = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        // Called only after every info field has been set, and before the dialog is shown.
        outer.applyTrackInfo();
        outer.infoDialogShown = true;
        outer.refreshControls();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
