/*
 * Closes the progress dialog on the held instance and shows a long toast saying that track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$18 implements Runnable {
	Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$18(final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity) {
        this.activity = activity;
	}

	@Override
	public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

    final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity;
}
