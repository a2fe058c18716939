/*
 * Takes the answer to a track info request for one AudioItem and fills main's display fields
 * before opening the track info dialog. The progress dialog is removed and the request ended
 * first; title and duration always come from the item, while artist, album and annotation come
 * from info or become empty strings when info is null, and the streamer is always cleared.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227625_770893509a_be450e8bc7$16 implements TrackInfoCallback {
	final Shoutcastradio_1579227625_770893509a_be450e8bc7 main;
	final AudioItem item;

	Shoutcastradio_1579227625_770893509a_be450e8bc7$16(Shoutcastradio_1579227625_770893509a_be450e8bc7 main, AudioItem item) {
		this.main = main;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
        main.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        main.finishTrackInfoRequest();
        main.title = item.title;
        if (info != null) {
            main.creator = info.artist;
            main.album = info.album;
            main.annotation = info.annotation;
        } else {
            main.creator = "";
            main.album = "";
            main.annotation = "";
        }
        main.streamer = "";
        main.duration = item.duration;
        // Runs after every field is set, so it sees the new values; the tag list is then expanded
        // and refreshed before the dialog opens.
        main.updateTrackInfo();
        main.expandTags = true;
        main.refreshTags();
        main.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
