/*
 * Receives track information for one item and shows it in the owner's track-info dialog, after
 * closing the progress dialog and stopping the lookup.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579217600_d822481288_73a1f164da$16 implements TrackInfoCallback {

	final Shoutcastradio_1579217600_d822481288_73a1f164da owner;

	final AudioItem item;

	Shoutcastradio_1579217600_d822481288_73a1f164da$16(
			final Shoutcastradio_1579217600_d822481288_73a1f164da owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		owner.stopTrackInfoLookup();
		owner.infoItemTitle = item.title;
		// A null result still opens the dialog, with artist, title and album blank.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoTitle = trackInfo.title;
			owner.infoAlbum = trackInfo.album;
		} else {
			owner.infoArtist = "";
			owner.infoTitle = "";
			owner.infoAlbum = "";
		}

		owner.infoComment = "";
		owner.infoItemDescription = item.description;

		// All info fields are filled before applyTrackInfo and showDialog, so the dialog shows
		// this item's values.
		owner.applyTrackInfo();
		owner.trackInfoDialogShown = true;
		owner.refreshControls();
		owner.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}

}
