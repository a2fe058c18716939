/*
 * Runnable that ends a track-info lookup without looked-up details: it dismisses the waiting
 * dialog, fills only the item's title and location, blanks every other field and still shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
    final PlayerActivity outer;
    final AudioItem item;
    
    PlayerActivity$17 (final PlayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.refreshControls();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackLocation = this.item.location;
        this.outer.applyTrackInfo();
        this.outer.trackInfoReady = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
