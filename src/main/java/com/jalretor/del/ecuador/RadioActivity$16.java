/*
 * Fills the activity's track-info fields from a lookup result and shows the track-info dialog,
 * after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16
	implements TrackInfoCallback
{

	final AudioItem item;
	final RadioActivity activity;

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre left empty; the title
		// and description always come from the item.
		if (trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	RadioActivity$16(RadioActivity radioActivity, AudioItem audioitem)
	{
		activity = radioActivity;
		item = audioitem;
	}
}
