package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {
	final Shoutcastradio_Player this$0;
	final AudioItem audioItem;

	Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.trackTitle = audioItem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackFile = audioItem.file;
		this$0.applyTrackInfo();
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
