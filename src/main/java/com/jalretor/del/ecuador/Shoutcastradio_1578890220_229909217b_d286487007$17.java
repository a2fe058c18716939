package com.jalretor.del.ecuador;

/**
 * Same display as the TrackInfoCallback, but with every text field empty.
 */
final class Shoutcastradio_1578890220_229909217b_d286487007$17
	implements Runnable
{

	final Shoutcastradio_1578890220_229909217b_d286487007 this$0;
	final AudioItem val$item;

	Shoutcastradio_1578890220_229909217b_d286487007$17(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1578890220_229909217b_d286487007;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		// refreshControls runs here before showingInfo is set, unlike in the callback.
		this$0.refreshControls();
		this$0.itemId = val$item.id;
		this$0.title = "";
		this$0.artist = "";
		this$0.album = "";
		this$0.lyrics = "";
		this$0.itemImage = val$item.imageUrl;
		this$0.applyTrackInfo();
		this$0.showingInfo = true;
		this$0.showDialog(2);
	}
}
