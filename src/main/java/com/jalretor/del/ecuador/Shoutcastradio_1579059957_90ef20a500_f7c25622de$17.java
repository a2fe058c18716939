/*
 * Shows the track info dialog without lookup data: after removing the progress dialog and stopping
 * the lookup, it sets title and artist from the audio item and leaves album, album artist, year
 * and comment empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$17 implements java.lang.Runnable
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de activity;
	final AudioItem audioItem;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$17(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Here refreshControls is called before the track fields are set, whereas the callback version
		// calls it after.
		activity.refreshControls();
		activity.trackTitle = audioItem.title;
		activity.trackAlbum = "";
		activity.trackAlbumArtist = "";
		activity.trackYear = "";
		activity.trackComment = "";
		activity.trackArtist = audioItem.artist;
		// Applied only once all six fields have their values.
		activity.applyTrackInfo();
		activity.showTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
