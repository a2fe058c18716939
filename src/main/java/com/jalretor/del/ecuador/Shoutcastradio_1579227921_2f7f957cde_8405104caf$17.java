/*
 * Fallback that shows the track info dialog for one audio item using only its title and
 * description, with artist, album, genre and comment left empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227921_2f7f957cde_8405104caf$17 implements Runnable {
    final Shoutcastradio_1579227921_2f7f957cde_8405104caf outer;
    final AudioItem audioItem;

    Shoutcastradio_1579227921_2f7f957cde_8405104caf$17(Shoutcastradio_1579227921_2f7f957cde_8405104caf listener, AudioItem audioItem) {
        this.outer = listener;
        this.audioItem = audioItem;
    }
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.resetTrackInfoDialog();
        // Called before the fields are set and before trackInfoAvailable becomes true, so it works
        // from the values left by the previous track.
        outer.updateTrackInfoState();

        outer.trackInfoTitle = audioItem.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = audioItem.description;
        outer.applyTrackInfo();
        outer.trackInfoAvailable = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
