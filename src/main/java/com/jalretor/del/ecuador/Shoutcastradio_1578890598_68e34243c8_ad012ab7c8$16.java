/*
 * Handles looked-up track info for one audio item: it closes the progress dialog, stops the
 * lookup, copies the fields onto the outer activity, applies them and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$16 implements TrackInfoCallback {
	final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 outer;

	private final AudioItem audioItem;

	Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$16(final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 ref,
			final AudioItem audioItem) {
		outer = ref;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo result) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.trackTitle = audioItem.title;
		// A null result still opens the dialog, with artist, album and genre set blank; title and
		// description always come from the audio item.
		if (result != null) {
			outer.trackArtist = result.artist;
			outer.trackAlbum = result.album;
			outer.trackGenre = result.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.trackInfoShown = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
