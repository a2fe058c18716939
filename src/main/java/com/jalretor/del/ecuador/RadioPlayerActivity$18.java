/*
 * Runnable that closes the track info progress dialog and shows a long toast saying track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class RadioPlayerActivity$18 implements Runnable {
	final RadioPlayerActivity activity;

	RadioPlayerActivity$18(
			final RadioPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
