package com.jalretor.del.ecuador;

/**
 * Used when no track info is available: shows dialog 2 with only the item's name and description.
 */
final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$17 implements Runnable {
	final AudioItem val$item;
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$17(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		// Here refreshControls runs before the fields are filled, unlike the callback that receives
		// track info.
		this.this$0.refreshControls();
		this.this$0.infoName = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoTitle = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		this.this$0.applyTrackInfo();
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(2);
	}
}
