/*
 * A Runnable that opens the track-info dialog for one AudioItem without lookup data, showing its
 * title and description with blank metadata.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$17 implements Runnable {
    final Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 owner;

    final AudioItem audioItem;
    Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$17(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity, AudioItem item) {
        this.owner = activity;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        // Unlike the callback path, refreshControls runs here before infoAvailable becomes true.
        this.owner.refreshControls();
        this.owner.infoItemName = this.audioItem.title;
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoItemDescription = this.audioItem.description;
        this.owner.applyTrackInfo();
        this.owner.infoAvailable = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
