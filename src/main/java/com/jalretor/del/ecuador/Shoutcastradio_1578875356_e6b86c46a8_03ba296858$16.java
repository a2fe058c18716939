/*
 * Fills the owner's track-info fields for one AudioItem when track info arrives, then opens the
 * track-info dialog. The progress dialog and the track dialog are closed first; the item supplies
 * the name and url, and trackInfo supplies the title, artist and album.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875356_e6b86c46a8_03ba296858$16 implements TrackInfoCallback {

    final Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner;

    final AudioItem item;

    Shoutcastradio_1578875356_e6b86c46a8_03ba296858$16(Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.hideTrackDialog();
        this.owner.infoName = this.item.title;
        // A null trackInfo still opens the dialog, with an empty title, artist and album.
        if (trackInfo != null) {
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
        } else {
            this.owner.infoTitle = "";
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
        }
        this.owner.infoDetails = "";
        this.owner.infoUrl = this.item.url;
        // refreshTrackInfo runs only after every field is set, and showDialog comes last, so the
        // dialog shows this item's values.
        this.owner.refreshTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.resetTrackState();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
