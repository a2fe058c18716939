/*
 * Ends a track-info lookup that produced no result. It removes the progress dialog, stops the
 * lookup, fills the activity's fields from the item alone with blank artist, album, details and
 * notes, and then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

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
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		// Unlike in PlayerActivity$16, refreshControls runs here before trackInfoAvailable is set.
		outer.refreshControls();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoDetails = "";
		outer.trackInfoNotes = "";
		outer.trackInfoDescription = item.description;
		outer.applyTrackInfo();
		outer.trackInfoAvailable = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
