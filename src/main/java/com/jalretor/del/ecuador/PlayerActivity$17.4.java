package com.jalretor.del.ecuador;

/**
 * Shows dialog 2 with only the item's title and description; every other field is blank.
 */
final class PlayerActivity$17 implements Runnable {
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$17(PlayerActivity self, 
			AudioItem item)
	{
		this.outer = self;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		PlayerActivity.access$5200(outer);
		// Unlike in PlayerActivity$16, access$5400 runs here before trackInfoAvailable is set.
		PlayerActivity.access$5400(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoDetails = "";
		outer.trackInfoNotes = "";
		outer.trackInfoDescription = item.description;
		PlayerActivity.access$5000(outer);
		outer.trackInfoAvailable = true;
		outer.showDialog(2);
	}
}
