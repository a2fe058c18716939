/*
 * Handles a finished track-info lookup for one AudioItem: it closes the progress dialog, stops the
 * lookup and fills the activity's info fields, then applies them, marks the info as showing,
 * refreshes the controls and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$16 implements TrackInfoCallback {
	final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 activity;

	final AudioItem audioItem;

	Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$16(
			Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio, AudioItem audioitem) {
		this.activity = shoutcastradio;
		this.audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.infoTitle = this.audioItem.title;
		// A null result still opens the dialog, with artist, album and genre left blank.
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoGenre = trackInfo.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoSource = this.audioItem.url;
		this.activity.applyTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.refreshControls();
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
