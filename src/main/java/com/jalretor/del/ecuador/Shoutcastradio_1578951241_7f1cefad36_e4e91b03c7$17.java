package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$17 implements Runnable {
	final Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity;
	final AudioItem item;

	Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$17(Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// This is the no-info path. refreshControls runs here before the fields are filled and
		// trackInfoLoaded is set, unlike the callback path.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.itemTitle = item.title;
		activity.trackArtist = "";
		activity.trackTitle = "";
		activity.trackAlbum = "";
		activity.trackComment = "";
		activity.itemDescription = item.description;

		activity.applyTrackInfo();

		activity.trackInfoLoaded = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
