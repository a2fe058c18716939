/*
 * Shows the track info dialog for one audio item without looked-up details: it closes the progress
 * dialog, stops the lookup, and takes title and description from the item, leaving other fields
 * blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$17 implements Runnable {
	final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 outer;

	private final AudioItem audioItem;

	Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$17(final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 ref,
			final AudioItem audioItem) {
		outer = ref;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		// Controls refresh here before the fields are set, while the info callback refreshes them
		// after.
		outer.refreshControls();
		outer.trackTitle = audioItem.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackDescription = audioItem.description;
		outer.applyTrackInfo();
		outer.trackInfoShown = true;
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
