/*
 * Closes the getting-track-info progress dialog and shows a long toast saying the info could not
 * be fetched; the lookup and dialog fields are left alone.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$18 implements Runnable {
	final Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f activity;

	Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f$18(Shoutcastradio_1578879255_a3ef60b079_28f33a0a4f supArg) {
		activity = supArg;
	}

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
