/*
 * Handles a finished track-info lookup for an AudioItem. It closes the progress dialog, stops the
 * lookup, fills the activity's stream and track fields, applies them, marks the info as loaded,
 * refreshes the controls and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$16 implements TrackInfoCallback {
	private final AudioItem item;
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$16(Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.streamUrl = item.url;
		// A null result blanks the title, artist and album, so values from an earlier lookup are
		// not shown for this item.
		if( trackInfo != null ) {
			activity.title = trackInfo.title;
			activity.artist = trackInfo.artist;
			activity.album = trackInfo.album;
		}
		else {
			activity.title = "";
			activity.artist = "";
			activity.album = "";
		}
		activity.source = "";
		activity.resolvedUrl = item.title;
		activity.applyTrackInfo();
		activity.trackInfoLoaded = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
