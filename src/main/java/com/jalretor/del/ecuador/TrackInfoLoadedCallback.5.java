/*
 * Fills the activity's track-info dialog fields from a lookup result and then shows the dialog; it
 * removes the progress dialog and stops the lookup first, and a null result leaves artist, title
 * and album empty.
 */
package com.jalretor.del.ecuador;

/*
 * Rellena los datos del cuadro de diálogo de la emisora con la información de la pista y lo muestra
 */
final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final ShoutcastradioActivity owner;
	final AudioItem item;
	
	TrackInfoLoadedCallback(ShoutcastradioActivity activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
     	owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		
     	owner.dialogStationName = item.name;
		
		if(trackInfo != null) {
	     	owner.dialogArtist = trackInfo.artist;
	     	owner.dialogTrackTitle = trackInfo.title;
	     	owner.dialogAlbum = trackInfo.album;
		} else {
			owner.dialogArtist = "";
			owner.dialogTrackTitle = "";
			owner.dialogAlbum = "";
		}
     	
     	owner.dialogExtraInfo = "";
     	owner.dialogStationUrl = item.url;	
     	
     	owner.applyTrackInfo();

     	// Set only after every dialog field is filled, so refreshControls and the dialog see
     	// complete data.
     	owner.dialogInfoReady = true;

     	owner.refreshControls();

     	owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
