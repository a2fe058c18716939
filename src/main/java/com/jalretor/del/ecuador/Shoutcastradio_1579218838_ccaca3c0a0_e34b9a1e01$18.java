/*
 * Runnable for a failed track-info lookup: it closes the progress dialog and shows a long toast
 * saying the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18
		implements Runnable {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity) {
			super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
