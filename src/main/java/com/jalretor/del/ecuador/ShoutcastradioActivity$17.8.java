/*
 * Runnable that ends a track-info lookup without any info for one AudioItem. It runs the same
 * steps as the info callback, but empties every metadata field except the item's title and URL
 * before showing the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        // Controls refresh here before ready is set, while the info callback refreshes them
        // afterwards.
        this.outer.refreshControls();
        this.outer.itemTitle = this.item.title;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.note = "";
        this.outer.itemUrl = this.item.url;
        this.outer.applyTrackInfo();
        this.outer.ready = true;
        this.outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
