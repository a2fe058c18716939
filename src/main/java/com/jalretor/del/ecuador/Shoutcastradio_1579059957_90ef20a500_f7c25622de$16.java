package com.jalretor.del.ecuador;

/**
 * Shows the info dialog for one item, filled with whatever track info was found.
 */
final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de this$0;
	final AudioItem audioItem;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$16(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity, AudioItem audioitem)
	{
		this$0 = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// The progress dialog (3) is removed before the info dialog (2) is shown.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		// Title and artist always come from the audio item, even when track info is present.
		this$0.trackTitle = audioItem.title;
		if (trackinfo != null)
		{
			this$0.trackAlbum = trackinfo.album;
			this$0.trackAlbumArtist = trackinfo.albumArtist;
			this$0.trackYear = trackinfo.year;
		}
		else
		{
			// With no track info, the album fields are blanked so values from a previous track do
			// not remain.
			this$0.trackAlbum = "";
			this$0.trackAlbumArtist = "";
			this$0.trackYear = "";
		}
		this$0.trackComment = "";
		this$0.trackArtist = audioItem.artist;
		this$0.applyTrackInfo();
		this$0.showTrackInfo = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}
