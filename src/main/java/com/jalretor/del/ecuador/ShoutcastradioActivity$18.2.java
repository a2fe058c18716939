/*
 * Ends a failed track info lookup by removing its progress dialog and showing the
 * unable_to_get_track_info string in a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$18(final ShoutcastradioActivity outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
