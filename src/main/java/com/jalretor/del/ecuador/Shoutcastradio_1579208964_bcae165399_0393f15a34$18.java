/*
 * Closes the waiting dialog and shows the unable_to_get_track_info string as a long toast; unlike
 * $16 and $17, it neither stops the lookup nor touches the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208964_bcae165399_0393f15a34$18 implements Runnable {
	final Shoutcastradio_1579208964_bcae165399_0393f15a34 activity;

	Shoutcastradio_1579208964_bcae165399_0393f15a34$18(Shoutcastradio_1579208964_bcae165399_0393f15a34 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
