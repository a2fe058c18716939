/*
 * Runnable that closes the track info progress dialog and shows the unable_to_get_track_info
 * string as a long toast; unlike the other two callbacks, it does not call stopTrackInfoLookup.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$18
	implements Runnable {

	final Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8
		activity;

	Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8$18(
		Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8 shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8) {

		activity = shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8;
	}

	@Override
	public final void run() {

		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		Toast
			.makeText(
				activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
