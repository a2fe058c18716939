package com.jalretor.del.ecuador;

/**
 * Fills the info fields for one item and shows dialog 2.
 */
final class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$16 implements TrackInfoCallback {
	final Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 outer; final AudioItem audioItem;
	Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$16(Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 _outer_, AudioItem audioItem) {
		outer = _outer_; this.audioItem = audioItem;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);

		Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.access$5200(outer);

		outer.infoTitle = audioItem.title;
		// A null trackInfo gives empty strings rather than stale values from the previous item.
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

		Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.access$5000(outer);

		// Set after the fields are filled and access$5000 has run.
		outer.infoShown = true;	
		Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.access$5400(outer);

		outer.showDialog(2);
	}
}
