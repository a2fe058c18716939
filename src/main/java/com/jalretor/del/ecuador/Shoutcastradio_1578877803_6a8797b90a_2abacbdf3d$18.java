/*
 * Closes the track info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$18 implements Runnable {

	final Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity;

	Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d$18(Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// No track info dialog is shown on this path.
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
