/*
 * Closes the progress dialog and shows a long toast that track info could not be fetched; it
 * neither stops the lookup nor opens the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$18 implements Runnable {
	final /* synthetic */ Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity;

	Shoutcastradio_1579152504_bf4698833e_76ea1c13cf$18(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
