/*
 * Opens the owner's track-info dialog for one AudioItem with only its title and url filled in,
 * leaving every other info field empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875356_e6b86c46a8_03ba296858$17 implements Runnable {

    final Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner;

    final AudioItem item;

    Shoutcastradio_1578875356_e6b86c46a8_03ba296858$17(Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.hideTrackDialog();
        // Here resetTrackState runs before the fields are filled, whereas the TrackInfoCallback
        // calls it after setting trackInfoReady.
        this.owner.resetTrackState();
        this.owner.infoName = this.item.title;
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoDetails = "";
        this.owner.infoUrl = this.item.url;
        // Called after the assignments so that it picks up the blanks and the item values.
        this.owner.refreshTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
