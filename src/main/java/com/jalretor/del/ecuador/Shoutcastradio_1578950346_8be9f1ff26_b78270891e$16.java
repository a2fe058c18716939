/*
 * Callback for a track-info lookup. It closes the progress dialog, stops the lookup, fills the
 * activity's dialog fields from the item and the returned info, and then shows the track-info
 * dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950346_8be9f1ff26_b78270891e$16 implements TrackInfoCallback {
	final Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity;
	final AudioItem item;
	
	Shoutcastradio_1578950346_8be9f1ff26_b78270891e$16(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		
		this.activity.dialogTitle = this.item.title;
		// A null info leaves artist, track and album blank, so the dialog still opens with only
		// the item's title and description.
		if (info != null) {
			this.activity.dialogArtist = info.artist;
			this.activity.dialogTrack = info.title;
			this.activity.dialogAlbum = info.album;
		}
		else {
			this.activity.dialogArtist = "";
			this.activity.dialogTrack = "";
			this.activity.dialogAlbum = "";
		}
		this.activity.dialogComment = "";
		this.activity.dialogDescription = this.item.description;
		// The fields are applied only after every one is set, and before the dialog is shown, so
		// the dialog shows the new values.
		this.activity.applyTrackInfo();
		this.activity.trackInfoShown = true;
		this.activity.refreshControls();
		
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
