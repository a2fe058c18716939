/*
 * Fills the activity's track-info fields when a lookup returns, then shows the track info dialog.
 * The progress dialog is removed and the lookup stopped first. Title and description always come
 * from the item, and a null result blanks artist, album and details.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$16 implements TrackInfoCallback {
	final PlayerActivity outer;
	final AudioItem item;

	PlayerActivity$16(PlayerActivity self, 
			AudioItem item)
	{
		this.outer = self;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.trackInfoTitle = item.title;
		
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoDetails = trackInfo.details;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoDetails = "";
		}
		
		outer.trackInfoNotes = "";
		outer.trackInfoDescription = item.description;
		outer.applyTrackInfo();
		// Set before refreshControls and showDialog(2) run.
		outer.trackInfoAvailable = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
