/*
 * Fallback for the track-info lookup. It closes the progress dialog, stops the lookup, then opens
 * the track-info dialog with only the item's title and URL.
 */
package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ MainActivity outer;

    MainActivity$17(MainActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        // Controls are refreshed here before the fields change, while the result callback
        // refreshes after applyTrackInfo.
        this.outer.refreshControls();
        this.outer.itemTitle = this.audioItem.title;
        this.outer.trackArtist = "";
        this.outer.trackTitle = "";
        this.outer.trackAlbum = "";
        this.outer.trackComment = "";
        this.outer.itemUrl = this.audioItem.url;
        this.outer.applyTrackInfo();
        this.outer.trackInfoShown = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
