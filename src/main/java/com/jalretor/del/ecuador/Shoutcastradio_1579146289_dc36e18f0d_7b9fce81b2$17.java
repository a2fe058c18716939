/*
 * Does the same work as the track info callback when there is no info: it closes the progress
 * dialog and starts playback, takes the station name and URL from the item, blanks the other
 * fields, refreshes, and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$17 implements Runnable {
	Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$17(final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
	}

	@Override
	public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        activity.setIcyInfo();
        // Here playback starts before the station fields are filled in, while the callback with
        // info starts it after update.
        activity.startPlayback();
        activity.stationName = item.title;

        activity.stationGenre = "";
        activity.stationBitrate = "";
        activity.stationDescription = "";
        activity.currentSong = "";

        activity.stationUrl = item.url;
        activity.update();
        activity.hasStationInfo = true;
        activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

    final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity;
    final AudioItem item;
}
