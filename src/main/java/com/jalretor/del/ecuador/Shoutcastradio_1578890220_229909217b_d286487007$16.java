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
		Shoutcastradio_1578890220_229909217b_d286487007.access$5200(this$0);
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
		Shoutcastradio_1578890220_229909217b_d286487007.access$5000(this$0);
		this$0.showingInfo = true;
		Shoutcastradio_1578890220_229909217b_d286487007.access$5400(this$0);
		this$0.showDialog(2);
	}
}
