/*
 * Handles the track info reply for one AudioItem. It closes the waiting dialog and stops the
 * progress, then copies the reply and the item's title and description into the outer screen's
 * info fields. Last, it marks the info as showing and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976436_db06cc3c14_dd41602e48$16 implements TrackInfoCallback {
    final Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578976436_db06cc3c14_dd41602e48$16(Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The waiting dialog is removed first, before the info dialog is opened at the end.
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopProgress();
        outer.infoItemTitle = audioItem.title;
        // A null trackInfo still opens the dialog, with an empty title, artist and album, so
        // values from a previous track are never shown.
        if (trackInfo != null) {
            outer.infoTitle = trackInfo.title;
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
        } else {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }

        // Only title, artist and album are read from TrackInfo, so the comment slot is blanked on
        // both branches.
        outer.infoComment = "";
        outer.infoItemDetails = audioItem.description;
        outer.updateTrackInfoText();
        outer.showingTrackInfo = true;
        outer.resetTrackInfoDialog();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
