/*
 * Receives a track-info result, fills the activity's info fields from it with the AudioItem
 * supplying title and URL, then removes the waiting dialog, receiver, service and progress dialog
 * and shows DIALOG_TRACK_INFO.
 */
package com.jalretor.del.ecuador;

final class TrackInfoResultCallback implements TrackInfoCallback {
	final Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 activity;
	final AudioItem i;
	TrackInfoResultCallback(Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 a, AudioItem i) { activity = a; this.i = i; }
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.unregisterTrackInfoReceiver();
		activity.infoTitle = i.title;
		// A null result still shows the dialog, with artist, album and genre blank.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = i.url;
		activity.stopTrackInfoService();
		activity.infoAvailable = true;
		activity.removeProgressDialog();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
