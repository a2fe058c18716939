package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$17
implements Runnable
{
	final AudioItem item;
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db this$0;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$17(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db, AudioItem audioitem) {
		this$0 = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Fills the same fields as the track info callback, but uses only the item's title and
		// description. All track fields are left empty.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.infoItemTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoTitle = "";
		this$0.infoAlbum = "";
		this$0.infoComment = "";
		this$0.infoItemDescription = item.description;
		this$0.applyTrackInfo();
		// infoRequested is set before dialog 2 is shown.
		this$0.infoRequested = true;
		this$0.showDialog(2);
	}
}
