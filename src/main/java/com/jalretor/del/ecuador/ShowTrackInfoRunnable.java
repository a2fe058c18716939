/*
 * Fills the activity's track-info fields from the AudioItem alone, taking its title and URL and
 * blanking artist, album, genre and comment, after removing the pending dialog, receiver and
 * progress dialog; then stops the track-info service and shows DIALOG_TRACK_INFO.
 */
package com.jalretor.del.ecuador;

final class ShowTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 activity;
	final AudioItem i;
	ShowTrackInfoRunnable(Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 a, AudioItem i) { super(); activity = a; this.i = i; }
	@Override
	@SuppressWarnings({"deprecation"})
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.unregisterTrackInfoReceiver();
		activity.removeProgressDialog();
		activity.infoTitle = i.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = i.url;
		activity.stopTrackInfoService();
		activity.infoAvailable = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
