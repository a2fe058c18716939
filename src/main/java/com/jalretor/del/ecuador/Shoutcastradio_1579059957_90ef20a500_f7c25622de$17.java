package com.jalretor.del.ecuador;

/**
 * Fallback that shows the info dialog using only the item's title and artist.
 */
final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$17 implements java.lang.Runnable
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de this$0;
	final AudioItem audioItem;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$17(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity, AudioItem audioitem)
	{
		this$0 = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		// Here refreshControls is called before the track fields are set, whereas the callback version
		// calls it after.
		this$0.refreshControls();
		this$0.trackTitle = audioItem.title;
		// Album fields are blanked so values from a previous track are not shown.
		this$0.trackAlbum = "";
		this$0.trackAlbumArtist = "";
		this$0.trackYear = "";
		this$0.trackComment = "";
		this$0.trackArtist = audioItem.artist;
		this$0.applyTrackInfo();
		this$0.showTrackInfo = true;
		this$0.showDialog(2);
	}
}
