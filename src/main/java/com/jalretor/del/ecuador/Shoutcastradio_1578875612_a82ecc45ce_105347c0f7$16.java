/*
 * Callback for a track-info lookup on one AudioItem: it closes the progress dialog, stops the
 * lookup, fills the activity's trackInfo fields, then refreshes controls and opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$16 implements TrackInfoCallback {
    final Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$16(Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackInfoName = this.audioItem.title;
        // A null trackInfo still shows the dialog, with artist, song and album empty; name and URL
        // come from the AudioItem either way.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoSong = trackInfo.title;
            this.outer.trackInfoAlbum = trackInfo.album;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoSong = "";
            this.outer.trackInfoAlbum = "";
        }
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = this.audioItem.url;
        this.outer.applyTrackInfo();
        // refreshControls runs after trackInfoShown is true and the fields are filled, unlike the
        // no-data runnable.
        this.outer.trackInfoShown = true;
        this.outer.refreshControls();
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
