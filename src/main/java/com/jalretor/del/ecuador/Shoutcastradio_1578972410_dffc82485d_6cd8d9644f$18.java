package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$18 implements Runnable {
	
	final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity;
	
	Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$18(final Shoutcastradio_1578972410_dffc82485d_6cd8d9644f activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first so the toast is not hidden behind
		// it.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
