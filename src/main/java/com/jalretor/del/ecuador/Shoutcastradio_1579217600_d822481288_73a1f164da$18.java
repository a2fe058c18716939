/*
 * Closes the progress dialog and shows the unable_to_get_track_info string as a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579217600_d822481288_73a1f164da$18 implements Runnable {

	final Shoutcastradio_1579217600_d822481288_73a1f164da activity;

	Shoutcastradio_1579217600_d822481288_73a1f164da$18(
			final Shoutcastradio_1579217600_d822481288_73a1f164da activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// removeDialog also drops the dialog's saved instance, so the next showDialog builds it
		// anew.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
