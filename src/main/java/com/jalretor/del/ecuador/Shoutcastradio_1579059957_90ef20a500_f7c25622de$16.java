/*
 * Fills the activity's track fields and shows the track info dialog once a lookup returns, after
 * first removing the progress dialog and stopping the lookup. Title and artist always come from
 * the audio item, and album, album artist and year come from the result or become empty when it is
 * null.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de activity;
	final AudioItem audioItem;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$16(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity, AudioItem audioitem)
	{
		this.activity = activity;
		this.audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = audioItem.title;
		if (trackinfo != null)
		{
			activity.trackAlbum = trackinfo.album;
			activity.trackAlbumArtist = trackinfo.albumArtist;
			activity.trackYear = trackinfo.year;
		}
		else
		{
			activity.trackAlbum = "";
			activity.trackAlbumArtist = "";
			activity.trackYear = "";
		}
		activity.trackComment = "";
		activity.trackArtist = audioItem.artist;
		// applyTrackInfo runs only after every field is set.
		activity.applyTrackInfo();
		activity.showTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
