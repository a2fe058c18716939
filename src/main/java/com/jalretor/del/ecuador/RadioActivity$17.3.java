/*
 * Ends a track-info lookup without a result. It closes the progress dialog, stops the lookup and
 * fills the track fields from the item alone, leaving the others blank, then shows the track info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$17 implements Runnable {
	final RadioActivity activity;
	final AudioItem item;
	
	RadioActivity$17(RadioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		activity.applyTrackInfo();
		activity.trackInfoLoaded = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
