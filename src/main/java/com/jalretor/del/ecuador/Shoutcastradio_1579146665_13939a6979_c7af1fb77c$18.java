/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched. Unlike
 * the other handlers, it leaves the lookup and the activity's fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$18 implements Runnable {
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$18(Shoutcastradio_1579146665_13939a6979_c7af1fb77c activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
