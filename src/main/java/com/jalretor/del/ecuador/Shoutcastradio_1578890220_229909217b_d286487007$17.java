/*
 * Shows the track-info dialog for an AudioItem with blank title, artist, album and lyrics, keeping
 * only the item's id and image, after closing the in-progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890220_229909217b_d286487007$17
	implements Runnable
{

	final Shoutcastradio_1578890220_229909217b_d286487007 activity;
	final AudioItem item;

	Shoutcastradio_1578890220_229909217b_d286487007$17(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007, AudioItem audioitem)
	{
		activity = shoutcastradio_1578890220_229909217b_d286487007;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// refreshControls runs here before showingInfo is set, unlike in the callback.
		activity.refreshControls();
		activity.itemId = item.id;
		// All text fields are blanked so that nothing from a previously shown item remains.
		activity.title = "";
		activity.artist = "";
		activity.album = "";
		activity.lyrics = "";
		activity.itemImage = item.imageUrl;
		activity.applyTrackInfo();
		activity.showingInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
