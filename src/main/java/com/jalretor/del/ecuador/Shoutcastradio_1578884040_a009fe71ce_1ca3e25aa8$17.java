/*
 * Runnable holding the station activity and one audio item, used to open the track info dialog
 * without fetched details after closing the progress dialog and ending the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$17
	implements Runnable {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		activity;
	final AudioItem audioItem;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$17(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8,
		AudioItem audioitem) {

		activity = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
		audioItem = audioitem;
	}

	/**
	 * Shows the same info dialog with only the item's name and description. Unlike $16,
	 * refreshControls runs before the fields are filled.
	 */
	@Override
	public final void run() {

		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		activity.stopTrackInfoLookup();

		activity.refreshControls();

		activity.infoName = audioItem.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoDescription = audioItem.description;
		// applyTrackInfo runs only after every field is set, and infoDialogShown is set before
		// showDialog so the activity sees the dialog as shown.
		activity.applyTrackInfo();
		activity.infoDialogShown = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
