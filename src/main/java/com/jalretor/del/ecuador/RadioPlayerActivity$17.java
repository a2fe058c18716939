/*
 * Runnable that shows track info with only the station's title and URL. Artist, title, album and
 * comment are left blank.
 */
package com.jalretor.del.ecuador;

final class RadioPlayerActivity$17 implements Runnable {
	final RadioPlayerActivity activity;
	final AudioItem item;

	RadioPlayerActivity$17(
			final RadioPlayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		RadioPlayerActivity.clearTrackInfo(activity);
		// Unlike the info callback, playback stops here before the fields are filled, not after
		// the view is refreshed.
		RadioPlayerActivity.stopPlayback(activity);
		activity.trackInfoStation = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoTitle = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoComment = "";
		activity.trackInfoUrl = item.url;
		RadioPlayerActivity.refreshTrackView(activity);
		activity.trackInfoShown = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
