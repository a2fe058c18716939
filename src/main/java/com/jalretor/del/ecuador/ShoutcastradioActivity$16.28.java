/*
 * Fills the activity's track-info fields for one audio item once a lookup answers, after
 * dismissing the progress dialog and stopping the lookup, then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {

    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
    	
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoItemTitle = audioItem.title;
        // A null result blanks artist, title and album instead of leaving values from an earlier
        // lookup.
        if (trackinfo != null) {
        	
            activity.infoArtist = trackinfo.artist;
            activity.infoTitle = trackinfo.title;
            activity.infoAlbum = trackinfo.album;
            
        } else {
        	
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
            
        }
        
        activity.infoComment = "";
        activity.infoItemDescription = audioItem.description;
        // applyTrackInfo runs only after every info field, including the blank comment, has been
        // set.
        activity.applyTrackInfo();
        activity.trackInfoShown = true;
        activity.refreshControls();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
        
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem) {
    	
        this.activity = activity;
        audioItem = audioitem;
        
    }
}
