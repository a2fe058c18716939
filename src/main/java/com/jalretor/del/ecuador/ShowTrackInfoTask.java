/*
 * Shows track info for an item without any looked-up details: it closes the progress dialog, stops
 * the lookup, refreshes controls, fills the owner's info fields from the item's title and
 * description with the rest blanked, then shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShowTrackInfoTask implements Runnable {

    final AudioPlayer owner;
    final AudioItem item;

    ShowTrackInfoTask(AudioPlayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.refreshControls();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
