package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
	final MainActivity activity;
	final AudioItem item;
	
	MainActivity$17(
			 MainActivity activity,
			AudioItem item) { this.activity = activity; this.item = item; }

	@Override
	public final void run() {
		// Same fields as a null track in MainActivity$16, but refreshControls runs before the fields
		// are set.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoName = item.title;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
		return;
	}
}
