/*
 * Shows the track-info dialog for one item with artist, title, album and comment blank, after
 * closing the progress dialog and stopping the lookup; only the item's title and description are
 * filled in.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217600_d822481288_73a1f164da$17 implements Runnable {

	final Shoutcastradio_1579217600_d822481288_73a1f164da activity;

	final AudioItem item;

	Shoutcastradio_1579217600_d822481288_73a1f164da$17(
			final Shoutcastradio_1579217600_d822481288_73a1f164da activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		activity.refreshControls();
		activity.infoItemTitle = item.title;
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoItemDescription = item.description;
		// The fields are set first, so the dialog gets these blank values and not ones left from
		// an earlier item.
		activity.applyTrackInfo();
		activity.trackInfoDialogShown = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}
