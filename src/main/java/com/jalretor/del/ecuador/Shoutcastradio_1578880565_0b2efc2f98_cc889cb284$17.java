/*
 * Runnable that shows the track info dialog for one audio item using only the item's title and
 * description. Artist, album, genre and comment are set to empty strings.
 */
package com.jalretor.del.ecuador;

final 
class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$17 implements Runnable {
	private final AudioItem item;
	private final Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity;
	Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$17 (Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Unlike the info callback, refreshControls runs here before the fields are filled and
		// before showingTrackDialog is set.
		activity.refreshControls();
		activity.trackTitle = item.title;

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;

		activity.applyTrackInfo();
		activity.showingTrackDialog = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}
