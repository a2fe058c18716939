/*
 * Shows the track-info dialog without any looked-up data. It closes the progress dialog, stops the
 * lookup and fills the fields from the item alone, leaving artist, album, genre and notes empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579147795_45e98fe22c_9eb12da572$17 implements Runnable {

	final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity;

	final AudioItem item;

	Shoutcastradio_1579147795_45e98fe22c_9eb12da572$17(final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Controls refresh here before trackInfoReady is set, so this redraw still sees the
		// earlier value.
		activity.refreshControls();
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoNotes = "";
		activity.infoDescription = item.description;
		activity.applyTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
