package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$17 implements Runnable
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace this$0;
	final AudioItem val$a;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$17(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity, final AudioItem audioItem) {
		this.this$0 = activity;
		this.val$a = audioItem;
	}
	
	@Override
	public final void run() {
		// Fallback that shows only the item's title and description, with the other fields blanked
		// before dialog 2 opens.
		this.this$0.removeDialog(3);
		this.this$0.stopTrackInfoLookup();
		this.this$0.refreshControls();
		this.this$0.infoTitle = this.val$a.title;
		this.this$0.infoArtist = "";
		this.this$0.infoTrack = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$a.description;
		this.this$0.applyTrackInfo();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
