/*
 * Closes the progress dialog for fetching track info and shows a long toast saying the track info
 * could not be got.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$18 implements Runnable {
	final Shoutcastradio_1579208861_c0e6253a08_d1f89fdded	activity;



	Shoutcastradio_1579208861_c0e6253a08_d1f89fdded$18(Shoutcastradio_1579208861_c0e6253a08_d1f89fdded parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
