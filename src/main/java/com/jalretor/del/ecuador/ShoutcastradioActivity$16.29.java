/*
 * Fills the activity's track-info fields when a lookup for an AudioItem returns. It then swaps the
 * progress dialog for the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$16
		implements TrackInfoCallback 
{
	final ShoutcastradioActivity activity;
	final AudioItem audioItem;

	ShoutcastradioActivity$16(ShoutcastradioActivity activity,
			AudioItem paramAudioItem) 
	{
		this.activity = activity;
		this.audioItem = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.stationTitle = audioItem.title;
		// A null result still opens the dialog, showing the station title and URL with blank
		// artist, title and album.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackTitle = trackInfo.title;
			activity.trackAlbum = trackInfo.album;
		} else {
			activity.trackArtist = "";
			activity.trackTitle = "";
			activity.trackAlbum = "";
		}
		activity.trackComment = "";
		activity.stationUrl = audioItem.url;
		activity.applyTrackInfo();
		activity.trackInfoShown = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
