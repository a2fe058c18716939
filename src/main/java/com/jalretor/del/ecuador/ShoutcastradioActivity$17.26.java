/*
 * Runnable that closes the progress dialog, stops the lookup and fills the activity's info fields
 * from one audio item alone, then opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with station data only and all track fields empty. refreshControls runs here before
 * the fields are filled; in $16 it runs after.
 */
final class ShoutcastradioActivity$17 implements Runnable {

            final ShoutcastradioActivity outer;
            final AudioItem audioItem;

		ShoutcastradioActivity$17(ShoutcastradioActivity outer,
				AudioItem audioItem) {
			this.outer = outer;
			this.audioItem = audioItem;
		}

				@Override
                public final void run() {
                
                	outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

                	outer.stopTrackInfoLookup();
                	outer.refreshControls();
                	
                    // Only the station title and subtitle come from the audio item; the four track
                    // fields are set to empty strings, so the dialog shows no artist, title, album
                    // or date.
                    outer.infoStationTitle =  audioItem.title;
                    outer.infoArtist = "";
                    outer.infoTrackTitle = "";
                    outer.infoAlbum = "";
                    outer.infoDate = "";
                	outer.infoStationSubtitle = audioItem.subtitle;

                	// Called only after all six info fields have been assigned, the same order of
                	// steps as in $16.
                	outer.applyTrackInfo();
                	
                	// The flag is set before the dialog is opened, as in $16.
                	outer.trackInfoShown = true;
                	outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
                   
                }	                
}
