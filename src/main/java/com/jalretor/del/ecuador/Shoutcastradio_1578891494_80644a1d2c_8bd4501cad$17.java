package com.jalretor.del.ecuador;

/**
 * Same result as a null track info: title and URL come from the item, the rest are empty. Here
 * refreshControls runs before the fields are set.
 */
final class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$17 implements Runnable {
	
	Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$17(final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity,
			final com.jalretor.del.ecuador.AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	
	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	
	private final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity;
	private final com.jalretor.del.ecuador.AudioItem audioItem;

}
