/*
 * Callback run when track details arrive: it closes the progress dialog, ends the lookup, fills
 * the activity's info fields and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$16
	implements TrackInfoCallback {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		activity;
	final AudioItem audioItem;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$16(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8,
		AudioItem audioitem) {

		activity = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
		audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {

		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		activity.stopTrackInfoLookup();

		activity.infoName = audioItem.title;

		// A null result still shows the dialog, with artist, title and album blank; the name and
		// description always come from the audio item.
		if (trackinfo != null) {
			activity.infoArtist = trackinfo.artist;
			activity.infoTitle = trackinfo.title;
			activity.infoAlbum = trackinfo.album;
		} else {
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoDescription = audioItem.description;
		activity.applyTrackInfo();
		// Set before refreshControls and showDialog, so both see the dialog as shown.
		activity.infoDialogShown = true;
		activity.refreshControls();
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
