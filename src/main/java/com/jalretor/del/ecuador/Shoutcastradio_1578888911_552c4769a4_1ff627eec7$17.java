/*
 * Runs when no track info is found for an item. It closes the progress dialog, stops the lookup,
 * refreshes controls, fills the info fields from the item alone and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888911_552c4769a4_1ff627eec7$17 implements Runnable {

    final Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578888911_552c4769a4_1ff627eec7$17(Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    /**
     * Shows only the title and location; the other fields are blanked so no stale values appear.
     */
    @Override public final void run() {

        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = audioItem.url;
        // All fields are set before applyTrackInfo and showDialog, so both see this item's values.
        owner.applyTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
