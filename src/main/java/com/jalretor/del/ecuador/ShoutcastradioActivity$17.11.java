/*
 * Fallback for track info: closes the progress dialog, ends the lookup and shows the info dialog
 * with only the captured item's title and URL, leaving the other fields empty.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable
{
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;
	
	ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Unlike the callback path, controls refresh here before trackInfoLoaded becomes true.
		activity.refreshControls();
		activity.trackTitle = this.audioItem.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackUrl = this.audioItem.url;
		activity.applyTrackInfo();
		activity.trackInfoLoaded = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
