/*
 * Runs when the track-info lookup fails: it closes the progress dialog and shows a long toast,
 * leaving the activity's track fields and the lookup untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$18 implements Runnable {
	final Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity;

	Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7$18(Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
