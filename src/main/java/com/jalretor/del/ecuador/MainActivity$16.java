/*
 * Copies the result of a track-info lookup for one AudioItem into the activity's info fields, then
 * opens the track info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * Inner class handling track info results
 */
final class MainActivity$16 implements TrackInfoCallback {
	final MainActivity activity;
	final AudioItem item;
	
	MainActivity$16(
			 MainActivity activity,
			AudioItem item) { this.activity = activity; this.item = item; }

	@Override
	public final void onTrackInfo(TrackInfo track) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoName = item.title;
		// A null track still opens the dialog, with title, artist and album blank; the name and
		// URL always come from the item.
		if (track != null)
		{
			activity.infoTitle = track.title;
			activity.infoArtist = track.artist;
			activity.infoAlbum = track.album;
		} else {
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		activity.applyTrackInfo();
		// infoReady is set after applyTrackInfo and before refreshControls, so refreshControls
		// runs with it already true.
		activity.infoReady = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
