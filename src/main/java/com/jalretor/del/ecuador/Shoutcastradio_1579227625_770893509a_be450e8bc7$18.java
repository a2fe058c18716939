/*
 * Runnable that handles a failed track info lookup by removing the progress dialog and showing a
 * long toast with the unable_to_get_track_info message; it neither ends the request nor opens the
 * info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579227625_770893509a_be450e8bc7$18 implements Runnable {
	final Shoutcastradio_1579227625_770893509a_be450e8bc7 main;

	Shoutcastradio_1579227625_770893509a_be450e8bc7$18(Shoutcastradio_1579227625_770893509a_be450e8bc7 main) {
		this.main = main;
	}

	@Override
	public final void run() {
        main.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(main, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
