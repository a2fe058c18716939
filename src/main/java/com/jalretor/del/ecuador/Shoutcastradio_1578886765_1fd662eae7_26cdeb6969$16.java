/*
 * Finishes a track-info lookup for one audio item. It closes the progress dialog, stops the
 * lookup, copies the result into the activity's info fields, refreshes the controls and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$16
	implements TrackInfoCallback
{

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoItemName = audioItem.title;
		// With a null result the title, artist and album become empty, so the dialog does not show
		// values left from an earlier lookup.
		if (trackinfo != null)
		{
			activity.infoTrackTitle = trackinfo.title;
			activity.infoTrackArtist = trackinfo.artist;
			activity.infoTrackAlbum = trackinfo.album;
		} else
		{
			activity.infoTrackTitle = "";
			activity.infoTrackArtist = "";
			activity.infoTrackAlbum = "";
		}
		// The comment is always cleared, because this callback never fills it.
		activity.infoTrackComment = "";
		activity.infoItemUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	final Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity;
	final com.jalretor.del.ecuador.AudioItem audioItem;

	Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$16(Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity, AudioItem audioitem)
	{
		this.activity = activity;
		audioItem = audioitem;
	}
}
