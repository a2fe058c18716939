/*
 * Closes the progress dialog and shows a long toast saying track info could not be got.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579218086_9848c305cd_3b45a66833$18 implements Runnable {
	final Shoutcastradio_1579218086_9848c305cd_3b45a66833 activity;
	
	Shoutcastradio_1579218086_9848c305cd_3b45a66833$18(final Shoutcastradio_1579218086_9848c305cd_3b45a66833 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Unlike the other two paths, this one neither stops the lookup nor shows the info dialog.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
