/*
 * Runs as the fallback when no track info can be shown for an audio item: it closes the progress
 * dialog, stops the lookup and opens the info dialog with only the item's title and location
 * filled.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final /* synthetic */ ShoutcastradioActivity owner;
    final /* synthetic */ AudioItem item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        // Unlike the track info callback, this refreshes the controls before the info fields and
        // trackInfoReady are set.
        this.owner.refreshControls();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.location;
        this.owner.applyTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
