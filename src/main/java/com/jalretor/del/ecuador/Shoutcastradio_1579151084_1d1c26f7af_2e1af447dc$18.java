/*
 * Handles a failed track-info request by telling the user with a long toast. It does not open the
 * track-info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$18 implements Runnable {
	final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity;

	Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$18(final Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first, and no track fields change.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
