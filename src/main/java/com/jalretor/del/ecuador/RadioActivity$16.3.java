package com.jalretor.del.ecuador;

final class RadioActivity$16 implements TrackInfoCallback {
	final RadioActivity activity;
	final AudioItem item;
	
	RadioActivity$16(RadioActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		activity.removeDialog(3);
		RadioActivity.access$5200(activity);
		activity.trackTitle = item.title;
		if (track != null) {
			activity.trackArtist = track.artist;
			activity.trackAlbum = track.album;
			activity.trackGenre = track.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;
		RadioActivity.access$5000(activity);
		// Set only after every track field has been assigned.
		activity.trackInfoLoaded = true;
		RadioActivity.access$5400(activity);
		activity.showDialog(2);
	}

}
