/*
 * Fills the activity's track fields from a track-info lookup result and then shows the track info
 * dialog. Title and URL always come from the captured audio item, and a null result blanks artist,
 * album and genre.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback
{
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;
	
	ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = this.audioItem.title;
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
		activity.trackUrl = this.audioItem.url;
		activity.applyTrackInfo();
		// Set after applyTrackInfo but before refreshControls, so the refresh runs with the flag
		// already true.
		activity.trackInfoLoaded = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
