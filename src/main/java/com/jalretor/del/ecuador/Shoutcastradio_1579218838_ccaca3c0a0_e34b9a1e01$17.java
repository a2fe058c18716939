package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17
		implements Runnable {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0,
		final AudioItem val$item) {
			super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	/**
	 * Shows dialog 2 with only the item's title and URL, and every other field empty. Unlike the
	 * info callback, refreshControls runs before the fields are set.
	 */
	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.trackTitle = val$item.title;
		this$0.trackArtist = this$0.trackAlbum = this$0.trackNumber = this$0.trackDescription = "";
		this$0.trackUrl = val$item.url;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
