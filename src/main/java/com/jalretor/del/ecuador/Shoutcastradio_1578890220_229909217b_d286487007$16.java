/*
 * Receives track info for one AudioItem: it closes the in-progress dialog, stops the lookup,
 * copies title, artist and album into the activity, then refreshes the controls and shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890220_229909217b_d286487007$16
	implements TrackInfoCallback
{

	final Shoutcastradio_1578890220_229909217b_d286487007 activity;
	final AudioItem item;

	Shoutcastradio_1578890220_229909217b_d286487007$16(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007, AudioItem audioitem)
	{
		activity = shoutcastradio_1578890220_229909217b_d286487007;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.itemId = item.id;
		// Null info blanks all three fields rather than leaving values from an earlier item;
		// lyrics are cleared either way.
		if (trackinfo != null)
		{
			activity.title = trackinfo.title;
			activity.artist = trackinfo.artist;
			activity.album = trackinfo.album;
		} else
		{
			activity.title = "";
			activity.artist = "";
			activity.album = "";
		}
		activity.lyrics = "";
		activity.itemImage = item.imageUrl;
		activity.applyTrackInfo();
		activity.showingInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
