/*
 * Shows the track info dialog for an audio item when no track data is available: it closes the
 * progress dialog and fills only the title and description, leaving the other info fields empty.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$17 implements Runnable {
	final Shoutcastradio_1579208861_c0e6253a08_d1f89fdded	activity;

	final AudioItem			item;



	Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$17(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded parent, AudioItem item) {
		activity = parent;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.clearDialogState(activity);
		// Here prepareDialog runs before the fields are filled and before the pending flag is set,
		// unlike the track info callback.
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.prepareDialog(activity);
		activity.infoItemTitle = item.title;
		activity.infoPrimaryText = "";
		activity.infoSecondaryText = "";
		activity.infoExtraText = "";
		activity.infoNote = "";
		activity.infoItemDetail = item.description;
		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.updateTrackDisplay(activity);
		activity.infoDialogPending = true;
		activity.showDialog(StationActivity.DIALOG_TRACK_INFO);
	}
}
