package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16
		implements TrackInfoCallback {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0,
		final AudioItem val$item) {
			super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	/**
	 * Missing info leaves artist, album and number empty rather than null. The description is
	 * always cleared. All fields and trackInfoReady are set before showDialog(2).
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is the progress dialog, dialog 2 shows the track info.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.trackTitle = val$item.title;
		if (info != null) {
			this$0.trackArtist = info.artist;
			this$0.trackAlbum = info.album;
			this$0.trackNumber = info.trackNumber;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackNumber = "";
		}
		this$0.trackDescription = "";
		this$0.trackUrl = val$item.url;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}
