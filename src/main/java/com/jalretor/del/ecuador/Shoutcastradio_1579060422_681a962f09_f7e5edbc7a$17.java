package com.jalretor.del.ecuador;

/**
 * Same result as a null TrackInfo in the callback, except refreshControls runs before the fields are
 * filled rather than after.
 */
final class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$17 implements Runnable
{
	final Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity;
	final AudioItem item;

	Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$17(Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity,
			AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// close the "getting info" dialog
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.applyTrackInfo();
		activity.infoAvailable = true;
		// show the track info dialog
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
