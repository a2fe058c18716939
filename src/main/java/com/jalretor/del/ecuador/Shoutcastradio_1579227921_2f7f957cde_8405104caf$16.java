/*
 * Callback that fills the track info dialog for one audio item once track info arrives. It closes
 * the progress dialog and takes title and description from the item. Artist, album and genre come
 * from the result, or are empty strings when the result is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227921_2f7f957cde_8405104caf$16 implements TrackInfoCallback {

    final Shoutcastradio_1579227921_2f7f957cde_8405104caf outer;
    final AudioItem audioItem;


    Shoutcastradio_1579227921_2f7f957cde_8405104caf$16(Shoutcastradio_1579227921_2f7f957cde_8405104caf player, AudioItem audioItem) {
        this.outer = player;
        this.audioItem = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo result) {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.resetTrackInfoDialog();

        outer.trackInfoTitle = audioItem.title;
        if (result != null) {
            outer.trackInfoArtist = result.artist;
            outer.trackInfoAlbum = result.album;
            outer.trackInfoGenre = result.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoDescription = audioItem.description;
        // All fields are set before applyTrackInfo runs, and the available flag before
        // updateTrackInfoState, so both see the new values before the dialog is shown.
        outer.applyTrackInfo();
        outer.trackInfoAvailable = true;
        outer.updateTrackInfoState();
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
