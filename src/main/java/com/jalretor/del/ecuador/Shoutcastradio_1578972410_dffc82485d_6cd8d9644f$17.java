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
		Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.access$5200(this.this$0);
		Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.access$5400(this.this$0);
		this.this$0.infoTitle = this.item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoUrl = this.item.url;
		Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.access$5000(this.this$0);
		this.this$0.showTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
