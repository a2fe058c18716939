/*
 * Handles a failed track-info lookup by removing the DIALOG_GETTING_TRACK_INFO dialog from the
 * activity and showing the unable_to_get_track_info message as a long Toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 activity;
	TrackInfoFailedRunnable(Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 a) { super(); activity = a; }
	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
