/*
 * Handles the answer to a track-info request for one item: it closes the progress dialog, drops
 * the pending request, fills the outer object's info fields from the item and the returned info,
 * then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$16 implements TrackInfoCallback {
    final Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa
            outer;
    final AudioItem item;

    Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$16(
            Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.cancelTrackInfoRequest();
        outer.infoTitle = item.title;
        // A null answer still shows the dialog, with artist, album and genre blank and title and
        // description from the item.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // The fields are set first so the refresh and the dialog show the new values.
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
