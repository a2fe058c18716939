package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151366_119b35e361_748b4132e1$17 implements Runnable {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 this$0;
	final AudioItem val$item;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$17(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1, AudioItem audioitem) {
		this$0 = shoutcastradio_1579151366_119b35e361_748b4132e1;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.itemName = val$item.title;
		this$0.trackName = "";
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackLink = "";
		this$0.itemUrl = val$item.url;
		this$0.applyTrackInfo();
		this$0.showInfoDialog = true;
		this$0.showDialog(2);
	}
}
