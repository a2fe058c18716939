package com.jalretor.del.ecuador;

final class MainActivity$17 implements Runnable {
	final MainActivity this$0;
	final AudioItem item;
	
	MainActivity$17(
			 MainActivity this$0,
			AudioItem item) { this.this$0 = this$0; this.item = item; }

	@Override
	public final void run() {
		// Same fields as a null track in MainActivity$16, but access$5400 runs before the fields
		// are set.
		this$0.removeDialog(3);
		MainActivity.access$5200(this$0);
		MainActivity.access$5400(this$0);
		this$0.infoName = item.title;
		this$0.infoTitle = "";
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		MainActivity.access$5000(this$0);
		this$0.infoReady = true;
		this$0.showDialog(2);
		return;
	}
}
