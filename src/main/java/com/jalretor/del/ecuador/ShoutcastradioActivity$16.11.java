package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
	final ShoutcastradioActivity activity;
	final AudioItem val$item;
	
	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Title and URL always come from the item. Artist, album and genre come from info, or are
		// empty strings when info is null.
		activity.removeDialog(3);
		activity.stopTrackInfoLookup();
		activity.trackTitle = this.val$item.title;
		if (info != null)
		{
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackGenre = info.genre;
		}
		else
		{
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackUrl = this.val$item.url;
		activity.applyTrackInfo();
		// trackInfoLoaded is set before dialog 2 is shown.
		activity.trackInfoLoaded = true;
		activity.refreshControls();
		activity.showDialog(2);
	}
}
