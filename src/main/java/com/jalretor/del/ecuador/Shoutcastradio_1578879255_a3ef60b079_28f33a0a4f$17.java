/*
 * Shows the track info dialog with only the item's name and URL after closing the progress dialog
 * and stopping the lookup, for when no track details are available.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$17 implements Runnable {
	final Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f activity;
	final AudioItem item;

	Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$17(Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f supArg, AudioItem musicArg) {
		activity = supArg;
		item = musicArg;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.dialogItemName = item.title;
		// Blank strings replace any values left by an earlier lookup.
		activity.dialogArtist = "";
		activity.dialogTitle = "";
		activity.dialogAlbum = "";
		activity.dialogExtra = "";
		activity.dialogItemUrl = item.url;
		activity.applyTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
