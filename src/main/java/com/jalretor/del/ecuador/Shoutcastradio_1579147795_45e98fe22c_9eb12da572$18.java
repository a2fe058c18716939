/*
 * Closes the track-info progress dialog and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579147795_45e98fe22c_9eb12da572$18 implements Runnable {

	final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity;

	Shoutcastradio_1579147795_45e98fe22c_9eb12da572$18(final Shoutcastradio_1579147795_45e98fe22c_9eb12da572 activity) {
		this.activity = activity;
	}

	@Override public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
