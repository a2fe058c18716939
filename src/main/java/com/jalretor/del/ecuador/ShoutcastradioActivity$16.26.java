/*
 * Callback that ends a track-info lookup for one audio item. It removes the progress dialog, stops
 * the lookup and copies the station and track fields into the activity. It then applies them,
 * marks the info as shown, refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
        implements TrackInfoCallback {

    final ShoutcastradioActivity outer;
    final AudioItem audioItem;


	ShoutcastradioActivity$16(ShoutcastradioActivity outer,
			AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}



	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		outer.stopTrackInfoLookup();

        outer.infoStationTitle =  audioItem.title;
        // A null trackInfo still opens the dialog, with artist, title and album set to empty
        // strings.
        if(trackInfo != null) {
        	outer.infoArtist = trackInfo.artist;
        	outer.infoTrackTitle = trackInfo.title;
        	outer.infoAlbum = trackInfo.album;
        } else {
        	outer.infoArtist = "";
            outer.infoTrackTitle = "";
            outer.infoAlbum = "";
        }
    	// The date is cleared in both branches, because no date field is read from trackInfo.
    	outer.infoDate = "";
    	outer.infoStationSubtitle = audioItem.subtitle;

    	outer.applyTrackInfo();
    	
    	outer.trackInfoShown = true;

    	outer.refreshControls();
        
        outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
    }	            	
}
