/*
 * A track-info callback that closes the progress dialog, stops the lookup, copies the item's title
 * and description and any track artist, title and album into the activity, then applies them and
 * shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$16 implements TrackInfoCallback {
	final Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity;
	final AudioItem item;

	Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$16(Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.itemTitle = item.title;

		// A null result gives empty strings, so applyTrackInfo never shows values left from an
		// earlier item.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackTitle = trackInfo.title;
			activity.trackAlbum = trackInfo.album;
		} else {
			activity.trackArtist = "";
			activity.trackTitle = "";
			activity.trackAlbum = "";
		}

		// The comment is blank on this path even when track info exists.
		activity.trackComment = "";
		activity.itemDescription = item.description;

		activity.applyTrackInfo();

		// trackInfoLoaded is set before refreshControls runs and dialog 2 is shown.
		activity.trackInfoLoaded = true;

		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
