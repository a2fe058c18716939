/*
 * Handles a track-info lookup result for one item by closing the progress dialog, stopping the
 * lookup, filling the activity's info fields and then showing the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class  Shoutcastradio_1578674870_38f3ecf9d5_337b493865$16 implements TrackInfoCallback {
	
	 Shoutcastradio_1578674870_38f3ecf9d5_337b493865$16(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 activity;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.infoItemTitle = this.item.title;
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoTitle = trackInfo.title;
			activity.infoAlbum = trackInfo.album;
		} else {
			// A null result still opens the dialog, with artist, title and album set to blank
			// instead of keeping whatever they held before.
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoItemDescription = this.item.description;
		activity.applyTrackInfo();
		activity.infoDialogRequested = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
