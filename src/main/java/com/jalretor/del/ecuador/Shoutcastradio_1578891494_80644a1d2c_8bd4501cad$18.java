/*
 * Runs when the track-info lookup fails: it closes the progress dialog and shows a long toast,
 * leaving the activity's info fields and infoReady as they were.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$18 implements Runnable {
	
	Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$18(final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity) {
		this.activity = activity;
	}

	
	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity,R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();				

	}

	
	private final Shoutcastradio_1578891494_80644a1d2c_8bd4501cad activity;

}
