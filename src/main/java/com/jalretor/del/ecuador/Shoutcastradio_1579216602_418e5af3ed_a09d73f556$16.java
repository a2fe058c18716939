/*
 * Handles a track-info lookup result for one audio item. It removes the progress dialog and stops
 * the lookup, then fills the owner's info fields from the item's title and URL plus the result's
 * artist, album and genre. Finally it shows the info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216602_418e5af3ed_a09d73f556$16 implements TrackInfoCallback
{

	final Shoutcastradio_1579216602_418e5af3ed_a09d73f556 owner;
	final AudioItem item;

	Shoutcastradio_1579216602_418e5af3ed_a09d73f556$16(
			Shoutcastradio_1579216602_418e5af3ed_a09d73f556 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.infoTitle = item.title;
		if (trackinfo != null)
		{
			owner.infoArtist = trackinfo.artist;
			owner.infoAlbum = trackinfo.album;
			owner.infoGenre = trackinfo.genre;
		} else
		{
			// A null result still opens the dialog, with artist, album and genre left blank.
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoUrl = item.url;

		owner.applyTrackInfo();
		
		owner.showingInfo = true;
		owner.refreshControls();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
