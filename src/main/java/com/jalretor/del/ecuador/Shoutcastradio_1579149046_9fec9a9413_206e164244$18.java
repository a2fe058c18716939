/*
 * Runnable that closes the getting-track-info dialog and shows a long toast saying track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final  class Shoutcastradio_1579149046_9fec9a9413_206e164244$18 implements Runnable {
	final  Shoutcastradio_1579149046_9fec9a9413_206e164244 outer;

	Shoutcastradio_1579149046_9fec9a9413_206e164244$18 (final Shoutcastradio_1579149046_9fec9a9413_206e164244 androidRadioOld) {
	this.outer=androidRadioOld;
	}

	@Override
	public  final void run() {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed before the toast appears.
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
