/*
 * Handles the result of a track-info lookup: it closes the progress dialog, stops the lookup,
 * fills the activity's info fields and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579147795_45e98fe22c_9eb12da572$16 implements TrackInfoCallback {

	final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity;

	final AudioItem item;

	Shoutcastradio_1579147795_45e98fe22c_9eb12da572$16(final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoTitle = item.title;
		// A null result still shows the dialog, with artist, album and genre blank. The title and
		// description always come from the item, and the notes are always empty.
		if(trackInfo == null) {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		else {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		activity.infoNotes = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		// Set after applyTrackInfo and before refreshControls, so the redraw sees the info as
		// ready.
		activity.trackInfoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
