/*
 * Shows the track info dialog for one audio item when no track details are available: it closes
 * the progress dialog, stops the lookup and fills the info fields from the item alone.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$17 implements Runnable {
    final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity;
    final AudioItem item;

    Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$17(
            final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        // Controls are refreshed here, before trackInfoAvailable is set, so the refresh runs with
        // the flag's earlier value.
        this.activity.refreshControls();
        this.activity.infoName = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.applyTrackInfo();
        this.activity.trackInfoAvailable = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
