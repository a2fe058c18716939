/*
 * Callback that fills the owner's track fields from the captured AudioItem and the received
 * TrackInfo, then opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891222_124812da7c_0036711147$16
    implements TrackInfoCallback {
    private final Shoutcastradio_1578891222_124812da7c_0036711147 owner;
    private final AudioItem item;

    Shoutcastradio_1578891222_124812da7c_0036711147$16(
            Shoutcastradio_1578891222_124812da7c_0036711147 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo tmpTrackInfo) {
        // The progress dialog is removed and any open track dialog dismissed before the new one is
        // shown.
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.dismissTrackDialog();
        owner.trackName = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and description set to empty
        // strings.
        if (tmpTrackInfo != null) {
            owner.trackArtist = tmpTrackInfo.artist;
            owner.trackAlbum = tmpTrackInfo.album;
            owner.trackDescription = tmpTrackInfo.description;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackDescription = "";
        }
        owner.trackExtra = "";
        owner.trackUrl = item.url;
        owner.setTrackDialogInOnItemSelected();
        owner.trackInfoReady = true;
        owner.resetSelectedImage();
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
