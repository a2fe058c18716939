/*
 * Runs on a failed lookup: it closes the progress dialog and shows a long toast with the
 * unable_to_get_track_info string instead of the track-info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$18 implements Runnable {
	final Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 outer;
	Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$18(
			Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
