/*
 * Fallback that opens the track-info dialog without lookup results. It closes the progress dialog,
 * stops the lookup, and shows only the item's title and description, with the artist, track, album
 * and comment left blank.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578950346_8be9f1ff26_b78270891e$17 implements Runnable {
	final Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity;
	final AudioItem item;
	
	Shoutcastradio_1578950346_8be9f1ff26_b78270891e$17(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		// Unlike the callback path, controls are refreshed here before the dialog fields are
		// filled.
		this.activity.refreshControls();
		
		this.activity.dialogTitle = this.item.title;
		this.activity.dialogArtist = "";
		this.activity.dialogTrack = "";
		this.activity.dialogAlbum = "";
		this.activity.dialogComment = "";
		this.activity.dialogDescription = this.item.description;
		this.activity.applyTrackInfo();
		this.activity.trackInfoShown = true;
		
		this.activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
