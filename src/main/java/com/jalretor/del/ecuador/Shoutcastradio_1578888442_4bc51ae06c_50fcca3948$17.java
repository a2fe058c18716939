package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17 implements Runnable {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 outte;
    final AudioItem sna;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.outte = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.sna = audioItem;
    }

    /**
     * Shows dialog 2 with only the title and description of sna. Every track field is blanked so
     * nothing from an earlier item remains.
     */
    @Override
    public final void run () {
        this.outte.removeDialog (3);
        this.outte.stopTrackInfoLookup();
        this.outte.refreshControls();
        this.outte.infoItemTitle = this.sna.title;
        this.outte.infoArtist = "";
        this.outte.infoSong = "";
        this.outte.infoAlbum = "";
        this.outte.infoComment = "";
        this.outte.infoItemDescription = this.sna.description;
        this.outte.applyTrackInfo();
        this.outte.showingTrackInfo = true;
        this.outte.showDialog (2);
    }
}
