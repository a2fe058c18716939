package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17
		implements Runnable {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity;
	final AudioItem audioItem;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity,
		final AudioItem audioItem) {
			super();
		this.activity = activity;
		this.audioItem = audioItem;
	}

	/**
	 * Shows dialog 2 with only the item's title and URL, and every other field empty. Unlike the
	 * info callback, refreshControls runs before the fields are set.
	 */
	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.trackTitle = audioItem.title;
		activity.trackArtist = activity.trackAlbum = activity.trackNumber = activity.trackDescription = "";
		activity.trackUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
