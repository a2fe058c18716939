package com.jalretor.del.ecuador;

final class PlayerActivity$17 implements Runnable
{
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$17(PlayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with the item's title and url and no track details. refreshControls runs here
		// before the fields are set.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.infoItemTitle = item.title;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoItemUrl = item.url;
		outer.applyTrackInfo();
		outer.trackInfoShown = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
