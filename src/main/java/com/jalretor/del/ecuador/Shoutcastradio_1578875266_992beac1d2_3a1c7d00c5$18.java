/*
 * Ends a failed track-info lookup by closing the progress dialog and showing a long toast; it
 * neither stops the lookup nor fills any trackInfo field.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$18 implements Runnable {

	/* synthetic */ final Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity;
	
	Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$18(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
