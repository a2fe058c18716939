/*
 * Runs when a track-info lookup for an AudioItem yields nothing. It drops the progress dialog and
 * shows the track-info dialog with only the station title and URL filled.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;

	ShoutcastradioActivity$17(ShoutcastradioActivity activity,
			AudioItem paramAudioItem) {
		this.activity = activity;
		this.audioItem = paramAudioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// Here the controls are refreshed before trackInfoShown is set.
		activity.refreshControls();

		activity.stationTitle = audioItem.title;
		activity.trackArtist = "";
		activity.trackTitle = "";
		activity.trackAlbum = "";
		activity.trackComment = "";
		activity.stationUrl = audioItem.url;

		activity.applyTrackInfo();

		activity.trackInfoShown = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
