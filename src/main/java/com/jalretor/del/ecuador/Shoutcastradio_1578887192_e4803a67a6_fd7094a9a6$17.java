/*
 * Shows track info without any lookup result: it closes the progress dialog, stops the lookup, and
 * opens the track-info dialog with only the item's title and description filled in and every other
 * info field blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$17 implements Runnable {
    final Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$17(Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 activity,
            AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        outer.stopTrackInfoLookup();
        // Unlike the lookup callback, this refreshes controls before the info fields and the shown
        // flag are set.
        outer.refreshControls();
        outer.infoName = audioItem.title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.infoDetails = audioItem.description;
        outer.applyTrackInfo();
        outer.infoDialogShown = true;
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
