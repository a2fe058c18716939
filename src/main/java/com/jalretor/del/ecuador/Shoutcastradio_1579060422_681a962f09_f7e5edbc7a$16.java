/*
 * Handles a finished track-info lookup: it closes the progress dialog, stops the lookup, fills the
 * activity's info fields from the item and the returned info, then refreshes controls and shows
 * the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$16 implements TrackInfoCallback
{
	final Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity;
	final AudioItem item;

	Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$16(Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity,
			AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo ti)
	{
		// close the "getting info" dialog
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		// A null TrackInfo yields empty artist, album and genre rather than nulls, while title and
		// URL still come from the item.
		if (ti != null)
		{
			activity.infoArtist = ti.artist;
			activity.infoAlbum = ti.album;
			activity.infoGenre = ti.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.applyTrackInfo();
		activity.infoAvailable = true;
		activity.refreshControls();
		// show the track info dialog
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
