/*
 * Handles a finished track-info lookup for an AudioItem. It closes the progress dialog, stops the
 * lookup and fills the activity's info fields from the result. Then it applies those fields, marks
 * track info as showing, refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$16
	implements TrackInfoCallback
{

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoItemTitle = item.title;
		// A null result blanks the artist, title and album, so the dialog shows only the item
		// title and URL.
		if(trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoTitle = trackInfo.title;
			activity.infoAlbum = trackInfo.album;
		} else
		{
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoItemUrl = item.url;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$16(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 owner, AudioItem audioItem)
	{
		activity = owner;
		item = audioItem;
	}

	final Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity;
	final AudioItem item;
}
