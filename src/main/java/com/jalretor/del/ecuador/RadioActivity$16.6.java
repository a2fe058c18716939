/*
 * Handles track info arriving for one item: it closes the progress dialog, stops the request and
 * copies title, artist and album, blanking them when the info is null. It then refreshes the
 * display and the notification, marks the info ready and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$16 implements TrackInfoCallback {
	final RadioActivity outer;
	final AudioItem item;
	
	RadioActivity$16(final RadioActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		outer.cancelTrackInfoRequest();
		outer.itemTitle = item.title;
		if (trackInfo != null) {
			outer.trackTitle = trackInfo.title;
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackTitle = "";
			outer.trackArtist = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.itemDetails = item.details;

		outer.updateTrackInfo();
		outer.trackInfoReady = true;

		outer.updateNotification();
		outer.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
	
}
