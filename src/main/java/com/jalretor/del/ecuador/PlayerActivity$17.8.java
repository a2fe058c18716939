/*
 * Opens the track-info dialog showing only the item's name and URL, with every other info field
 * blank. It first closes the progress dialog and stops the lookup.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable {

    final AudioItem item; 
    final PlayerActivity activity; 

    PlayerActivity$17(PlayerActivity activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the track-info callback, refreshControls runs here before the fields are filled.
        activity.refreshControls();
        activity.infoName = item.name;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        activity.applyTrackInfo();
        // As in the track-info callback, the pending flag is raised before showDialog is called.
        activity.infoDialogPending = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
