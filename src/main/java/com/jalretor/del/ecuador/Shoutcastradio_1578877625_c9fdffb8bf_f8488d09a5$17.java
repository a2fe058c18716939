package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the title and source filled.
 */
final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$17 implements Runnable {
	         final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 this$0;
	         final AudioItem val$a;

	         Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$17(Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio, final AudioItem val$a) {
	             this.this$0 = shoutcastradio;
	             this.val$a = val$a;
	         }

	         @Override
	         public final void run() {
	             this.this$0.removeDialog(3);
	             // Unlike the listener, refreshControls runs here before the fields are filled, not
	             // after applyTrackInfo.
	             this.this$0.stopTrackInfoLookup();
	             this.this$0.refreshControls();
	             this.this$0.infoTitle = this.val$a.title;
	             this.this$0.infoArtist = "";
	             this.this$0.infoAlbum = "";
	             this.this$0.infoGenre = "";
	             this.this$0.infoComment = "";
	             this.this$0.infoSource = this.val$a.url;
	             this.this$0.applyTrackInfo();
	             this.this$0.showingTrackInfo = true;
	             this.this$0.showDialog(2);
	         }
}
