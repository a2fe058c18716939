/*
 * Handles the result of a track-info lookup for one audio item: closes the progress dialog, stops
 * the lookup, fills the activity's track fields and opens the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886163_963f415a89_62b98d47a4$16 implements TrackInfoCallback {

	final Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity;
	final AudioItem item;
	
	Shoutcastradio_1578886163_963f415a89_62b98d47a4$16(Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		
		// Both branches take the name and type from the item rather than from trackInfo, and both
		// leave the comment empty.
		if (trackInfo != null) {
			activity.trackName = item.title;
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
			activity.trackComment = "";
			activity.trackType = item.type;
			activity.applyTrackInfo();
			activity.hasTrackInfo = true;
			// The fields and hasTrackInfo are set before refreshControls and showDialog are
			// called.
			activity.refreshControls();
			activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
		}
		// Without track info, artist, album and genre are left empty.
		else {
			activity.trackName = item.title;
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
			activity.trackComment = "";
			activity.trackType = item.type;
			activity.applyTrackInfo();
			activity.hasTrackInfo = true;
			activity.refreshControls();
			activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
		}
	}
}
