/*
 * Receives looked-up track info for one item, closes the progress dialog and stops the lookup. It
 * fills the activity's track fields, taking title and description from the item and using blanks
 * when no info came back, then marks the info loaded and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16 implements TrackInfoCallback {
	final RadioActivity activity;
	final AudioItem item;
	
	RadioActivity$16(RadioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = item.title;
		if (track != null) {
			activity.trackArtist = track.artist;
			activity.trackAlbum = track.album;
			activity.trackGenre = track.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;
		activity.applyTrackInfo();
		activity.trackInfoLoaded = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}
