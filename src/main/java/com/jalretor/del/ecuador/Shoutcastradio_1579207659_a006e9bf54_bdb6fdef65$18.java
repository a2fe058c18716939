/*
 * Closes the waiting-for-track-info dialog on the outer object and shows a long toast built from
 * the unable_to_get_track_info string.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$18 implements Runnable {
	final Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer;

	Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$18(Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
