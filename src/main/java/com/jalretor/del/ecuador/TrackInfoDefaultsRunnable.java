/*
 * Opens the track info dialog with defaults for one AudioItem: it removes the progress dialog and
 * ends the request, takes title and duration from the item, blanks creator, album, annotation and
 * streamer, then updates and shows the dialog. Unlike the info callback, refreshTags runs before
 * the fields change, and expandTags is set only after updateTrackInfo.
 */
package com.jalretor.del.ecuador;

final class TrackInfoDefaultsRunnable implements Runnable {
	final Shoutcastradio_1579227625_770893509a_be450e8bc7 main;
	final AudioItem item;

	TrackInfoDefaultsRunnable(Shoutcastradio_1579227625_770893509a_be450e8bc7 main, AudioItem item) {
		this.main = main;
		this.item = item;
	}

	@Override
	public final void run() {
        main.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        main.finishTrackInfoRequest();
        main.refreshTags();
        main.title = item.title;
        main.creator = "";
        main.album = "";
        main.annotation = "";
        main.streamer = "";
        main.duration = item.duration;
        main.updateTrackInfo();
        main.expandTags = true;
        main.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
