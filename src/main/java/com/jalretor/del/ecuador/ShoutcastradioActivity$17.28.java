/*
 * Closes the progress dialog, stops the lookup and shows the track info dialog for one audio item
 * with only its title and description, leaving artist, title, album and comment blank.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {

    final ShoutcastradioActivity activity;
    final AudioItem item;

    @Override
    public final void run() {
    	
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the TrackInfoCallback path, refreshControls runs here before the fields are set, and
        // every info field is blank.
        activity.refreshControls();
        // Title and description come from the item itself, so they are filled even though no
        // lookup result exists here.
        activity.infoItemTitle = item.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem) {
    	
        this.activity = activity;
        item = audioitem;
        
    }
}
