/*
 * Runnable that opens the track info dialog without looked-up metadata: only title and description
 * come from the item, and the other fields are empty strings.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$17 implements Runnable {
	final ShoutcastradioActivity activity;
	final AudioItem item;

	ShoutcastradioActivity$17(
			final ShoutcastradioActivity activity,
			final AudioItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopPreviousPlayback();
		// The dialog is reset here before the fields are set, while the TrackInfoCallback resets
		// it after setting trackInfoLoaded.
		activity.resetTrackInfoDialog();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoDescription = item.description;
		activity.fillTrackInfoIfNoService();
		activity.trackInfoLoaded = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
