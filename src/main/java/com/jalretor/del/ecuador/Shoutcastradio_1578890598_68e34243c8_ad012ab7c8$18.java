/*
 * Closes the track info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$18 implements Runnable {
	final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 outer;

	Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$18(final Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 ref) {
		outer = ref;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// The outer activity serves as the toast's context.
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
