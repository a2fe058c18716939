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
		// access$5400 runs before they are filled.
		owner.removeDialog(3);
		ShoutcastradioActivity.access$5200(owner);
		ShoutcastradioActivity.access$5400(owner);

     	owner.dialogStationName = item.title;
     	owner.dialogArtist = "";
     	owner.dialogTrackTitle = "";
     	owner.dialogAlbum = "";
     	owner.dialogExtraInfo = "";
     	owner.dialogStationUrl = item.url;	     	
     	ShoutcastradioActivity.access$5000(owner);

     	owner.dialogInfoReady = true;

		owner.showDialog(2);
	}
}
