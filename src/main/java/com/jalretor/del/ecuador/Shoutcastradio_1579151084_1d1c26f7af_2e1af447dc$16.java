/*
 * Receives looked-up track info for the captured item and shows it. It removes the
 * getting-track-info dialog and clears the previous info. It then fills the activity's title,
 * artist, album, genre, lyrics and image fields, refreshes the views, and opens the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$16 implements TrackInfoCallback {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity;
	final AudioItem item;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$16(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.clearTrackInfo(this.activity);
		this.activity.trackTitle = this.item.title;
		// A null result still opens the dialog, but with empty artist, album and genre.
		if (trackInfo != null) {
			this.activity.artist = trackInfo.artist;
			this.activity.album = trackInfo.album;
			this.activity.genre = trackInfo.genre;
		}
		else {
			this.activity.artist = "";
			this.activity.album = "";
			this.activity.genre = "";
		}
		// Lyrics are always blank here, whatever trackInfo contains.
		this.activity.lyrics = "";
		this.activity.imageUrl = this.item.imageUrl;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.updateTrackViews(this.activity);
		this.activity.trackInfoReady = true;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.resetTrackDisplay(this.activity);
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
