/*
 * Runnable that closes the track info progress dialog and shows a long toast saying track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final 
class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$18 implements Runnable {
	private final Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity;
	Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$18 (Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Unlike the other track info handlers, this one neither stops the lookup nor changes the
		// track fields.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
