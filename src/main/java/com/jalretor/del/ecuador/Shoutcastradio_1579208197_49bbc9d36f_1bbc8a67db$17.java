/*
 * Runnable that shows the track-info dialog with blank artist, title, album and comment, keeping
 * only the item's title and description. It follows the same steps as the null case of the
 * track-info callback, except that the controls are refreshed before the fields are set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$17
implements Runnable
{
	final AudioItem item;
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db activity;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$17(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db, AudioItem audioitem) {
		activity = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Refreshes while infoRequested still holds its earlier value, unlike the callback that
		// refreshes after setting it.
		activity.refreshControls();
		activity.infoItemTitle = item.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoItemDescription = item.description;
		activity.applyTrackInfo();
		activity.infoRequested = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
