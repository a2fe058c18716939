/*
 * Fills the player activity's track fields once track info arrives, closes the waiting dialog and
 * shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$16 implements TrackInfoCallback {
	final Shoutcastradio_Player activity;
	final AudioItem audioItem;

	Shoutcastradio_Player$16(Shoutcastradio_Player activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = audioItem.title;
		// A null result still opens the dialog, with artist, album and genre set to empty strings.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackFile = audioItem.file;
		activity.applyTrackInfo();
		// Set before refreshControls runs, so that call already sees the flag as true.
		activity.trackInfoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
