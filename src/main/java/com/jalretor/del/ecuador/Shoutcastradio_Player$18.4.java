package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18 implements Runnable {
	final Shoutcastradio_Player this$0;

	Shoutcastradio_Player$18(Shoutcastradio_Player activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		// Closes dialog 3 and tells the user that track info is unavailable.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
