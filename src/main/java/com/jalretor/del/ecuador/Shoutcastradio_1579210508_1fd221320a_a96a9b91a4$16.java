/*
 * Receives the looked-up info for one audio item, fills the outer activity's info fields from it
 * and the item, then swaps the waiting dialog for the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$16 implements TrackInfoCallback {
	final Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 outer; final AudioItem audioItem;
	Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$16(Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 _outer_, AudioItem audioItem) {
		outer = _outer_; this.audioItem = audioItem;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		outer.stopTrackInfoLookup();

		outer.infoTitle = audioItem.title;
		// A null result still shows the dialog, with title and location from the audio item and
		// artist, album and genre left blank.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";	
		}
		
		outer.infoComment = "";
		outer.infoLocation = audioItem.url;

		outer.applyTrackInfo();

		// Set after the fields are filled and applyTrackInfo has run.
		outer.infoShown = true;	
		outer.refreshControls();

		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
