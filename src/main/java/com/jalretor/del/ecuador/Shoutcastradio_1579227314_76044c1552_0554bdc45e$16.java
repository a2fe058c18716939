/*
 * When a track-info lookup returns, closes the progress dialog, stops the lookup, fills the
 * activity's info-dialog fields from the item and the result, refreshes the controls and shows the
 * track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$16 implements TrackInfoCallback {

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e activity;

	final AudioItem audioItem;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$16(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item) {
		this.activity = activity;
		audioItem = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.mInfoDialogMediaTitle = audioItem.title;
		// A null result clears the description, url and feed url, so the dialog shows only the
		// item's title and duration.
		if (trackinfo != null)
		{
			activity.mInfoDialogMediaDescription = trackinfo.description;
			activity.mInfoDialogMediaUrl = trackinfo.url;
			activity.mInfoDialogMediaFeedUrl = trackinfo.feedUrl;
		}
		else
		{
			activity.mInfoDialogMediaDescription = "";
			activity.mInfoDialogMediaUrl = "";
			activity.mInfoDialogMediaFeedUrl = "";
		}
		// The creator is always cleared, since TrackInfo supplies no creator here.
		activity.mInfoDialogMediaCreator = "";
		activity.mInfoDialogMediaDuration = audioItem.duration;
		activity.applyTrackInfo();
		activity.showTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
