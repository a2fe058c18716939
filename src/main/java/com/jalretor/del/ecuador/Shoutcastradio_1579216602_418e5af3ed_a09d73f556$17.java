/*
 * Opens the track-info dialog for one audio item without any lookup data. After removing the
 * progress dialog and stopping the lookup, it fills only the title and URL and blanks the other
 * info fields.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579216602_418e5af3ed_a09d73f556$17 implements Runnable
{
	final Shoutcastradio_1579216602_418e5af3ed_a09d73f556 owner;
	final AudioItem item;

	Shoutcastradio_1579216602_418e5af3ed_a09d73f556$17(
			Shoutcastradio_1579216602_418e5af3ed_a09d73f556 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Unlike the track-info callback, refreshControls runs here before the fields are filled.
		owner.stopTrackInfoLookup();
		owner.refreshControls();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;

		owner.applyTrackInfo();

		// showingInfo is also set after refreshControls, so the controls are refreshed with its
		// earlier value.
		owner.showingInfo = true;
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
