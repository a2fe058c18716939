/*
 * Ends a track info request without a lookup result: it closes the progress dialog, stops the
 * lookup and opens the info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Fallback that shows dialog 2 for audioItem with title and URL only, and every info field blank.
 */
final class PlayerActivity$17 implements Runnable
{
    final PlayerActivity activity;
    final AudioItem audioItem;
    
    PlayerActivity$17(final PlayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Controls are refreshed here before the fields and the shown flag are set, the reverse of
        // the order used when info arrives.
        this.activity.refreshControls();
        this.activity.infoItemTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoItemUrl = this.audioItem.url;
        this.activity.applyTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
