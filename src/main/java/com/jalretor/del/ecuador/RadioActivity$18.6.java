/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched; no
 * track fields or dialogs are updated.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class RadioActivity$18 implements Runnable {
	final RadioActivity outer;
	
	RadioActivity$18(final RadioActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
