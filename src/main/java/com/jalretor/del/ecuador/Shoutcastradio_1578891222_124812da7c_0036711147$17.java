/*
 * Runnable that shows the track info dialog for the captured AudioItem with only its title and
 * URL, leaving artist, album, description and extra empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891222_124812da7c_0036711147$17 implements Runnable {
    private final Shoutcastradio_1578891222_124812da7c_0036711147 owner;
    private final AudioItem item;

    Shoutcastradio_1578891222_124812da7c_0036711147$17(
            Shoutcastradio_1578891222_124812da7c_0036711147 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.dismissTrackDialog();
        // Unlike the TrackInfo callback, the selected image is reset here before the fields are
        // set rather than after trackInfoReady.
        owner.resetSelectedImage();
        owner.trackName = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackDescription = "";
        owner.trackExtra = "";
        owner.trackUrl = item.url;
        owner.setTrackDialogInOnItemSelected();
        owner.trackInfoReady = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
