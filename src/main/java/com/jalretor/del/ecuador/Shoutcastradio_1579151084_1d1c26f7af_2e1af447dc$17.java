/*
 * Shows the track-info dialog for the captured item without any looked-up details. Unlike the
 * callback in $16, it resets the display before filling the fields. It also sets artist, album,
 * genre and lyrics to empty unconditionally, so only the title and image come from the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$17 implements Runnable {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity;
	final AudioItem audioItem;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$17(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, final AudioItem item) {
		this.activity = activity;
		this.audioItem = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.clearTrackInfo(this.activity);
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.resetTrackDisplay(this.activity);
		this.activity.trackTitle = this.audioItem.title;
		this.activity.artist = "";
		this.activity.album = "";
		this.activity.genre = "";
		this.activity.lyrics = "";
		this.activity.imageUrl = this.audioItem.imageUrl;
		Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.updateTrackViews(this.activity);
		this.activity.trackInfoReady = true;
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
