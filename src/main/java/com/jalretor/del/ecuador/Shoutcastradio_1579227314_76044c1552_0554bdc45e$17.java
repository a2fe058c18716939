/*
 * Shows the track info dialog without any looked-up data: it closes the progress dialog, stops the
 * lookup and fills only the title and duration from the item, leaving the other fields empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$17
	implements Runnable
{

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e activity;
	final AudioItem item;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$17(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Unlike the track-info callback, this refreshes the controls before showTrackInfo is set,
		// so that refresh sees the previous value.
		activity.refreshControls();
		activity.mInfoDialogMediaTitle = item.title;
		activity.mInfoDialogMediaDescription = "";
		activity.mInfoDialogMediaUrl = "";
		activity.mInfoDialogMediaFeedUrl = "";
		activity.mInfoDialogMediaCreator = "";
		activity.mInfoDialogMediaDuration = item.duration;
		activity.applyTrackInfo();
		activity.showTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
