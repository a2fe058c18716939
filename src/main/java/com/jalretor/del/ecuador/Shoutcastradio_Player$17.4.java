/*
 * Fills the track fields from the audio item alone, leaving artist, album, genre and comment
 * empty, then shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$17 implements Runnable {
	final Shoutcastradio_Player activity;
	final AudioItem audioItem;

	Shoutcastradio_Player$17(Shoutcastradio_Player activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Controls refresh here before trackInfoReady is set, so that call still sees the earlier
		// flag value.
		activity.refreshControls();
		activity.trackTitle = audioItem.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackFile = audioItem.file;
		activity.applyTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
