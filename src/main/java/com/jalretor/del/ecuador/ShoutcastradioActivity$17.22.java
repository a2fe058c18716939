/*
 * Ends a track-info lookup that produced no result. It closes the waiting dialog and stops the
 * lookup, then fills the info fields with the item's title and URL and empty artist, title, album
 * and comment, and shows the track-info dialog.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
	final ShoutcastradioActivity owner;
	final AudioItem audioItem;

	ShoutcastradioActivity$17(
			ShoutcastradioActivity owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		// Controls are refreshed here before trackInfoAvailable becomes true, the opposite order
		// from the result callback.
		owner.refreshControls();
		owner.infoItemTitle = audioItem.title;

		owner.infoArtist = "";
		owner.infoTrackTitle = "";
		owner.infoAlbum = "";
		owner.infoComment = "";
		owner.infoItemUrl = audioItem.url;

		owner.applyTrackInfo();

		owner.trackInfoAvailable = true;

		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
