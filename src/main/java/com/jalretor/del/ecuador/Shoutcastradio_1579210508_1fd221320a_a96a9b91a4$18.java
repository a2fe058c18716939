/*
 * Ends a failed track info lookup by removing the waiting dialog and showing a long toast saying
 * the info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$18 implements Runnable {
	final Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 outer;

	Shoutcastradio_1579210508_1fd221320a_a96a9b91a4$18(Shoutcastradio_1579210508_1fd221320a_a96a9b91a4 _outer_) {
		outer = _outer_;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
