/*
 * Runnable that ends a track-info lookup for one AudioItem with no result, showing the info dialog
 * with only the item's own title and description.
 */
package com.jalretor.del.ecuador;

final class ShoutcastRadioActivity$17 implements Runnable {
    final ShoutcastRadioActivity activity;
    final AudioItem item;

    ShoutcastRadioActivity$17(ShoutcastRadioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same display as a null result in ShoutcastRadioActivity$16. Here refreshControls runs before
        // showingTrackInfo is set.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.refreshControls();
        this.activity.infoItemTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        // Every info field is overwritten, so values from a previous lookup do not carry into this
        // dialog.
        this.activity.infoExtra = "";
        this.activity.infoItemDescription = this.item.description;
        this.activity.applyTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
