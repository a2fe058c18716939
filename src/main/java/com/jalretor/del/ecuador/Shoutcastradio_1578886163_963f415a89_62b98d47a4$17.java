package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886163_963f415a89_62b98d47a4$17 implements Runnable {

	final Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity;
	final AudioItem item;
	
	Shoutcastradio_1578886163_963f415a89_62b98d47a4$17(Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// This sets the same empty fields as the callback's null branch, but here refreshControls runs
		// before the fields are filled rather than after.
		activity.refreshControls();

		activity.trackName = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackType = item.type;
		activity.applyTrackInfo();
		activity.hasTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
