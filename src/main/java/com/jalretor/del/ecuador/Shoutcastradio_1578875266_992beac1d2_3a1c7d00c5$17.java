package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17 implements Runnable {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 this$0;
	/* synthetic */ final AudioItem val$item;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 outer$0, AudioItem val$item) {
		this.this$0 = outer$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.refreshControls();
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoGenre = "";
		this.this$0.trackInfoComment = "";
		this.this$0.trackInfoUrl = this.val$item.url;
		this.this$0.applyTrackInfo();
		this.this$0.trackInfoShown = true;
		this.this$0.showDialog(2);
	}
}
