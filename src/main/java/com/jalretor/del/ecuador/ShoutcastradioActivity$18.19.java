/*
 * Ends a failed track info lookup by closing the progress dialog and showing a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

	private final ShoutcastradioActivity outer;

	ShoutcastradioActivity$18(ShoutcastradioActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
