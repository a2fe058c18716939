/*
 * Fallback run when no track info is available for one audio item. It closes the lookup dialog,
 * fills the track fields with only the item's title and URL, and shows the info dialog.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$17(PlayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // The controls are refreshed here, before trackInfoReady turns true, so this refresh does
        // not yet see the ready flag.
        this.activity.refreshControls();
        this.activity.trackItemName = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackItemUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.trackInfoReady = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
