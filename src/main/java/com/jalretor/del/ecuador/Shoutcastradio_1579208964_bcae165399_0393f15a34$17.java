package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$17 implements Runnable {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 this$0;
	final AudioItem val$item;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$17(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		// The fallback when no track info is available: the title and url come from the item, and
		// every other info field is set to an empty string.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.infoTitle = val$item.title;
		this$0.infoComment = 
                this$0.infoGenre = 
                    this$0.infoAlbum = 
                        this$0.infoArtist = "";
        this$0.infoUrl = val$item.url;
		this$0.applyTrackInfo();
		this$0.infoAvailable = true;
		this$0.showDialog(2);
	}
}
