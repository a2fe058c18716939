/*
 * Runs for one audio item when no details are used. It closes the progress dialog, stops the
 * lookup and shows the track info dialog with only the item's title and description, every other
 * field blank.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
    final AudioItem audioItem;
    
    final ShoutcastradioActivity owner;
    
    ShoutcastradioActivity$17(final ShoutcastradioActivity owner, final AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        this.owner.stopTrackInfoLookup();
        // Here the controls are refreshed before trackInfoReady is set, the reverse of the
        // callback path's order.
        this.owner.refreshControls();
        this.owner.infoTitle = this.audioItem.title;
        this.owner.infoArtist = "";
        this.owner.infoSongTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.audioItem.description;
        this.owner.applyTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }
}
