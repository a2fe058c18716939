/*
 * Handles track info for one audio item. It closes the progress dialog and stops the lookup, then
 * fills the outer activity's track-info fields from the item and the result. It then applies the
 * fields, marks them shown, refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$16
	implements TrackInfoCallback {
	final Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer;
	final AudioItem audioItem;
	
	Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$16(
		Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer,
		AudioItem audioItem
	) {
		this.outer = outer;
		this.audioItem = audioItem;
	}					
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.trackInfoName = audioItem.title;
		// A null result blanks artist, title and album, so values from an earlier track are not
		// shown.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoTitle = trackInfo.title;
			outer.trackInfoAlbum = trackInfo.album;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoTitle = "";
			outer.trackInfoAlbum = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoUrl = audioItem.url; 
		outer.applyTrackInfo();
		outer.trackInfoShown = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);			
	}  
 }
