/*
 * Handles a failed track-info lookup by closing the progress dialog and showing a long toast
 * instead of the info dialog; it does not call stopTrackInfoLookup.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$18 implements Runnable {
	final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 outer;

	Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$18(final Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
