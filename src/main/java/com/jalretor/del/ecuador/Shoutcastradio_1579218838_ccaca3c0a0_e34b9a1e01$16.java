/*
 * Callback for a track-info lookup: it closes the progress dialog, stops the lookup, fills the
 * activity's track fields from the result and shows the info dialog. A null result leaves artist,
 * album and number empty; the title and URL always come from the item, and the description is
 * always empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16
		implements TrackInfoCallback {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity;
	final AudioItem item;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity,
		final AudioItem item) {
			super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is the progress dialog, dialog 2 shows the track info.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.trackTitle = item.title;
		if (info != null) {
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackNumber = info.trackNumber;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackNumber = "";
		}
		activity.trackDescription = "";
		activity.trackUrl = item.url;
		activity.applyTrackInfo();
		// The ready flag is set before refreshControls so that the controls are redrawn with the
		// new state.
		activity.trackInfoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
