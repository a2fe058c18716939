package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
	final MainActivity this$0;
	final AudioItem item;
	
	MainActivity$17(
			 MainActivity this$0,
			AudioItem item) { this.this$0 = this$0; this.item = item; }

	@Override
	public final void run() {
		// Same fields as a null track in MainActivity$16, but refreshControls runs before the fields
		// are set.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.infoName = item.title;
		this$0.infoTitle = "";
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		this$0.applyTrackInfo();
		this$0.infoReady = true;
		this$0.showDialog(2);
		return;
	}
}
