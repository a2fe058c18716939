/*
 * Runs once track information for an audio item arrives: it closes the progress dialog, fills the
 * parent activity's info fields from the item and the track data, and opens the track info dialog.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$16 implements TrackInfoCallback {
	final Shoutcastradio_1579208861_c0e6253a08_d1f89fdded activity;

	final AudioItem		item;



	Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$16(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded parent, AudioItem audioItem) {
		activity = parent;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.clearDialogState(activity);
		activity.infoItemTitle = item.title;
		// A null result still opens the dialog, with artist, title and album set to empty text
		// instead of null.
		if (trackInfo != null) {
			activity.infoPrimaryText = trackInfo.artist;
			activity.infoSecondaryText = trackInfo.title;
			activity.infoExtraText = trackInfo.album;
		} else {
			activity.infoPrimaryText = "";
			activity.infoSecondaryText = "";
			activity.infoExtraText = "";
		}
		// The note is always cleared, so text from an earlier item never carries over.
		activity.infoNote = "";
		activity.infoItemDetail = item.description;
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.updateTrackDisplay(activity);
		activity.infoDialogPending = true;
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.prepareDialog(activity);
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
