package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$17
	implements Runnable
{

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e this$0;
	final AudioItem val$item;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$17(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity,
			AudioItem item)
	{
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.refreshControls();
		this$0.mInfoDialogMediaTitle = val$item.title;
		this$0.mInfoDialogMediaDescription = "";
		this$0.mInfoDialogMediaUrl = "";
		this$0.mInfoDialogMediaFeedUrl = "";
		this$0.mInfoDialogMediaCreator = "";
		this$0.mInfoDialogMediaDuration = val$item.duration;
		this$0.applyTrackInfo();
		this$0.showTrackInfo = true;
		this$0.showDialog(2);
	}
}
