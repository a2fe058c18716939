package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890220_229909217b_d286487007$16
	implements TrackInfoCallback
{

	final Shoutcastradio_1578890220_229909217b_d286487007 this$0;
	final AudioItem val$item;

	Shoutcastradio_1578890220_229909217b_d286487007$16(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007, AudioItem audioitem)
	{
		this$0 = shoutcastradio_1578890220_229909217b_d286487007;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.itemId = val$item.id;
		if (trackinfo != null)
		{
			this$0.title = trackinfo.title;
			this$0.artist = trackinfo.artist;
			this$0.album = trackinfo.album;
		} else
		{
			this$0.title = "";
			this$0.artist = "";
			this$0.album = "";
		}
		// Lyrics are always cleared, whatever the result.
		this$0.lyrics = "";
		this$0.itemImage = val$item.imageUrl;
		this$0.applyTrackInfo();
		this$0.showingInfo = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}
