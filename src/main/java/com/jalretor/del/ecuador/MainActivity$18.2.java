/*
 * Runnable that closes the track info progress dialog and shows a long toast saying the info could
 * not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class MainActivity$18 implements Runnable {
	final MainActivity outer;

	MainActivity$18(MainActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
