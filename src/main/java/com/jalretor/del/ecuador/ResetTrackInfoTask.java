/*
 * Clears any pending track-info lookup on the outer object, resets its track fields to the item's
 * title and description with the other fields blank, applies them, then opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class ResetTrackInfoTask implements Runnable {
	final Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer;
	final AudioItem audioItem;

	ResetTrackInfoTask(Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.refreshControls();
		outer.trackTitle = audioItem.title;
		// Artist, album, genre and comment are blanked rather than left alone, so values from an
		// earlier track are not shown for this item.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.showingTrackInfo = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
