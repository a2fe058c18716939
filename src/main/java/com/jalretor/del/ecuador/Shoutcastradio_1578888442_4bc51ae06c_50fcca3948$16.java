package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16 implements TrackInfoCallback {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 outte;
    final AudioItem sna;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.outte = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.sna = audioItem;
    }

    /**
     * Fills the info fields for sna and then shows dialog 2 in place of dialog 3.
     */
    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
        this.outte.removeDialog (3);
        this.outte.stopTrackInfoLookup();
        this.outte.infoItemTitle = this.sna.title;
        // A null trackInfo blanks the fields so that values from an earlier item do not carry
        // over.
        if (trackInfo != null) {
            this.outte.infoArtist = trackInfo.artist;
            this.outte.infoSong = trackInfo.title;
            this.outte.infoAlbum = trackInfo.album;
        } else {
            this.outte.infoArtist = "";
            this.outte.infoSong = "";
            this.outte.infoAlbum = "";
        }
        // Always cleared, since TrackInfo supplies no comment here.
        this.outte.infoComment = "";
        this.outte.infoItemDescription = this.sna.description;
        this.outte.applyTrackInfo();
        this.outte.showingTrackInfo = true;
        this.outte.refreshControls();
        this.outte.showDialog (2);
    }
}
