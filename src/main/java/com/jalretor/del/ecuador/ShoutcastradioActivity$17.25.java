/*
 * Runnable that shows the track-info dialog for an AudioItem without any lookup result: it closes
 * the progress dialog, stops the lookup and fills in only the item's name and description.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$17(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // refreshControls runs here before the fields are set; in the callback variant it runs after.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoName = this.item.name;
        // Artist, title, album and comment are always blank here, since no lookup result is passed
        // in.
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.infoAvailable = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
