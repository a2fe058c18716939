/*
 * Handles fetched track info for one AudioItem: it closes the progress dialog, fills the held
 * instance's station fields from the info, or with empty strings when the info is null, and
 * refreshes the display, then starts playback and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$16 implements TrackInfoCallback {
	Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$16(final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.setIcyInfo();
        activity.stationName = item.title;

		// Null info still leads to playback; only genre, bitrate and description become empty.
		if (info != null) {
            activity.stationGenre = info.genre;
            activity.stationBitrate = info.bitrate;
            activity.stationDescription = info.description;
		} else {
            activity.stationGenre = "";
            activity.stationBitrate = "";
            activity.stationDescription = "";
		}
        activity.currentSong = "";

        activity.stationUrl = item.url;
        activity.update();

        // hasStationInfo is set after update and before playback starts.
        activity.hasStationInfo = true;
        activity.startPlayback();
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

    final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity;
    final AudioItem item;
}
