/*
 * Reports a failed track-info lookup by closing the progress dialog and showing a long toast;
 * unlike the other two handlers, it neither stops the lookup nor touches the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$18 implements Runnable {
	final Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 activity;

	         Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5$18(Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5 shoutcastradio) {
	             this.activity = shoutcastradio;
	         }

	         @Override
	         public final void run() {
	             this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	             Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	         }
}
