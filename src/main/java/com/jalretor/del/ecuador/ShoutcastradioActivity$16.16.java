/*
 * Callback for when track info arrives. It closes the loading dialog and stops earlier playback.
 * It copies the item's title and description into the activity, along with any artist, album and
 * genre that came back. It then opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16 implements TrackInfoCallback {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioActivity$16(
			final ShoutcastradioActivity activity,
			final AudioItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopPreviousPlayback();
		activity.trackInfoTitle = item.title;
		// A null result sets artist, album and genre to empty strings rather than null, so the
		// dialog has no null fields.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoGenre = trackInfo.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		activity.fillTrackInfoIfNoService();
		activity.trackInfoLoaded = true;
		activity.resetTrackInfoDialog();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
