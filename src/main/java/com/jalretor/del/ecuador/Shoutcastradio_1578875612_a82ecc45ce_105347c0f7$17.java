/*
 * Runnable that ends a track-info lookup for one AudioItem without data, showing the track-info
 * dialog with only the item's title and URL.
 */
package com.jalretor.del.ecuador;

/**
 * Fallback with no track info. It fills the same fields as the callback, but refreshControls runs
 * before they are filled.
 */
final class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$17 implements Runnable {
    final Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$17(Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        // trackInfoShown is also still at its earlier value when refreshControls runs.
        this.outer.refreshControls();
        this.outer.trackInfoName = this.audioItem.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoSong = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = this.audioItem.url;
        // applyTrackInfo sees the values just assigned, before trackInfoShown is set and the
        // dialog opens.
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
