package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18
		implements Runnable {
	final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0;

	Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18
		(final Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 this$0) {
			super();
		this.this$0 = this$0;
	}

	/**
	 * Only closes progress dialog 3 and shows a toast. Track fields, trackInfoReady and dialog 2
	 * are untouched.
	 */
	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
