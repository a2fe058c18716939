/*
 * Handles the result of a track-info lookup for one item: it closes the waiting dialog, stops the
 * lookup, fills the outer object's track fields from the result, applies them and opens the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$16 implements TrackInfoCallback {
	final Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer;
	final AudioItem audioItem;

	Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$16(Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.trackTitle = audioItem.title;
		// A null result still opens the dialog, with the item's title and description and a blank
		// artist, album and genre.
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		// The comment is always blanked, because the result supplies no comment.
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.showingTrackInfo = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
