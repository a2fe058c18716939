/*
 * Fills the activity's track info fields for one station from a track info callback. It then
 * refreshes the track view, stops playback and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioPlayerActivity$16 implements TrackInfoCallback {
	final RadioPlayerActivity activity;
	final AudioItem item;

	RadioPlayerActivity$16(final RadioPlayerActivity activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo ti) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Cleared before any field is set, so nothing from an earlier track survives.
		RadioPlayerActivity.clearTrackInfo(activity);
		activity.trackInfoStation = item.title;
		// With no info, artist, title and album become empty strings and the station's title and
		// URL are still shown.
		if (ti != null) {
			activity.trackInfoArtist = ti.artist;
			activity.trackInfoTitle = ti.title;
			activity.trackInfoAlbum = ti.album;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoTitle = "";
			activity.trackInfoAlbum = "";
		}
		activity.trackInfoComment = "";
		activity.trackInfoUrl = item.url;
		RadioPlayerActivity.refreshTrackView(activity);
		// Marked as shown before playback stops and the dialog opens.
		activity.trackInfoShown = true;
		RadioPlayerActivity.stopPlayback(activity);
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
