/*
 * Handles a track-info result for one item: closes the progress dialog, stops the lookup, fills
 * the activity's dialog fields from the result and shows the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$16 implements TrackInfoCallback {
	final Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f activity;
	final AudioItem item;

	Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$16(Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f supArg, AudioItem musicArg) {
		activity = supArg;
		item = musicArg;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.dialogItemName = item.title;

		// A null result blanks artist, title and album so no values from an earlier item remain.
		if (trackInfo != null) {
			activity.dialogArtist = trackInfo.artist;
			activity.dialogTitle = trackInfo.title;
			activity.dialogAlbum = trackInfo.album;
		} else {
			activity.dialogArtist = "";
			activity.dialogTitle = "";
			activity.dialogAlbum = "";
		}

		activity.dialogExtra = "";
		activity.dialogItemUrl = item.url;
		// Every field is assigned before applyTrackInfo and showDialog run.
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
