/*
 * Fills the owning activity's track-info fields when a track-info result arrives, then replaces
 * the progress dialog with the track-info dialog. The station name and URL always come from the
 * captured item; artist, title and album come from trackInfo, or are blank when it is null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3$16 implements TrackInfoCallback {
    final Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner;
    final AudioItem item;

    Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3$16(Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoRequest();
        this.owner.trackInfoStation = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoTitle = trackInfo.title;
            this.owner.trackInfoAlbum = trackInfo.album;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoTitle = "";
            this.owner.trackInfoAlbum = "";
        }
        // The comment is blank in both cases; updateTrackInfo runs only after every field is set.
        this.owner.trackInfoComment = "";
        this.owner.trackInfoUrl = this.item.url;
        this.owner.updateTrackInfo();
        this.owner.trackInfoAvailable = true;
        this.owner.resetTrackInfoDialog();
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
