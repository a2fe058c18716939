/*
 * Handles a track-info lookup that gives no info. It closes the progress dialog and stops the
 * lookup, sets the item's URL and title with blank track fields, applies them and shows the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$17 implements Runnable {
	private final AudioItem item;
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$17(Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Here the controls are refreshed before the fields are set and trackInfoLoaded becomes
		// true, unlike the callback that receives info.
		activity.refreshControls();
		activity.streamUrl = item.url;
		activity.title = "";
		activity.artist = "";
		activity.album = "";
		activity.source = "";
		activity.resolvedUrl = item.title;
		activity.applyTrackInfo();
		activity.trackInfoLoaded = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
