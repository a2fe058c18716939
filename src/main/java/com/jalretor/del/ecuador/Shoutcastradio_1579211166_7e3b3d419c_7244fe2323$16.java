/*
 * Receives the result of a track-info lookup for one AudioItem and turns it into the activity's
 * track-info dialog. It closes the progress dialog, stops the lookup, fills the info fields, marks
 * info as available and shows DIALOG_TRACK_INFO.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$16 implements TrackInfoCallback {
	final AudioItem item;
	final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 outer;

	Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$16(final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 activity,
	final AudioItem item) {
		this.outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();

		outer.infoTitle = item.title;

		// A null result still opens the dialog, with blank artist, album and year; the title and
		// location always come from the item.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoYear = trackInfo.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoLocation = item.url;

		outer.applyTrackInfo();
		outer.infoAvailable = true;
		outer.refreshControls();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
