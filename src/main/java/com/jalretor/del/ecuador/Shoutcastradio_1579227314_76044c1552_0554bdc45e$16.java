package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$16 implements TrackInfoCallback {

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e this$0;

	final AudioItem val$item;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$16(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item) {
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.mInfoDialogMediaTitle = val$item.title;
		// A null result still opens the info dialog. Empty strings replace the previous item's
		// description and links.
		if (trackinfo != null)
		{
			this$0.mInfoDialogMediaDescription = trackinfo.description;
			this$0.mInfoDialogMediaUrl = trackinfo.url;
			this$0.mInfoDialogMediaFeedUrl = trackinfo.feedUrl;
		}
		else
		{
			this$0.mInfoDialogMediaDescription = "";
			this$0.mInfoDialogMediaUrl = "";
			this$0.mInfoDialogMediaFeedUrl = "";
		}
		// The creator is always cleared.
		this$0.mInfoDialogMediaCreator = "";
		this$0.mInfoDialogMediaDuration = val$item.duration;
		this$0.applyTrackInfo();
		this$0.showTrackInfo = true;
		this$0.refreshControls();
		this$0.showDialog(2);
	}
}
