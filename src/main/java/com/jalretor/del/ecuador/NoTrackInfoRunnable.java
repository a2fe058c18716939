package com.jalretor.del.ecuador;

/*
 * Muestra el cuadro de diálogo de la emisora sin información de pista
 */
final class NoTrackInfoRunnable implements Runnable {
    final ShoutcastradioActivity owner;
	final AudioItem item;
	
	NoTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	@Override
	public final void run() {
		// This sets the same fields as TrackInfoLoadedCallback with no track data. Here
		// refreshControls runs before they are filled.
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.refreshControls();

     	owner.dialogStationName = item.title;
     	owner.dialogArtist = "";
     	owner.dialogTrackTitle = "";
     	owner.dialogAlbum = "";
     	owner.dialogExtraInfo = "";
     	owner.dialogStationUrl = item.url;	     	
     	owner.applyTrackInfo();

     	owner.dialogInfoReady = true;

		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
