/*
 * Shows the track-info dialog with only the item's title and URL, leaving the artist, title, album
 * and comment blank, after closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$17
	implements Runnable
{

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Unlike the callback, this calls refreshControls before filling the fields.
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoItemTitle = item.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoItemUrl = item.url;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$17(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 owner, AudioItem audioItem)
	{
		activity = owner;
		item = audioItem;
	}

	final Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity;
	final AudioItem item;
}
