/*
 * Ends a track-info lookup with no track data. Only the item's name and URL are kept, and all
 * track fields are blank. Unlike the callback with a result, it refreshes the controls before
 * showingTrackInfo is set.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$17
	implements Runnable
{

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoItemName = audioItem.title;
		activity.infoTrackTitle = "";
		activity.infoTrackArtist = "";
		activity.infoTrackAlbum = "";
		activity.infoTrackComment = "";
		activity.infoItemUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

	final Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity;
	final com.jalretor.del.ecuador.AudioItem audioItem;

	Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$17(Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity, AudioItem audioitem)
	{
		this.activity = activity;
		audioItem = audioitem;
	}
}
