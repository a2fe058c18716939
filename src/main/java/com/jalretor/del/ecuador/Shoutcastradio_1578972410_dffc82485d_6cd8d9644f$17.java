package com.jalretor.del.ecuador;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$17 implements Runnable {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f this$0;
	final AudioItem item;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$17(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity, final AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// This fallback shows the info dialog with only the item's title and URL. Every other
		// field is blanked so nothing from an earlier track shows.
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.refreshControls();
		this.this$0.infoTitle = this.item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoUrl = this.item.url;
		this.this$0.applyTrackInfo();
		this.this$0.showTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
