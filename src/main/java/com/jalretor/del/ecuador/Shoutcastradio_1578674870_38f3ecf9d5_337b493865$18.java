/*
 * Closes the track-info progress dialog and shows a long toast saying track info could not be
 * fetched, without opening the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class  Shoutcastradio_1578674870_38f3ecf9d5_337b493865$18 implements Runnable {
	
	 Shoutcastradio_1578674870_38f3ecf9d5_337b493865$18(Shoutcastradio_1578674870_38f3ecf9d5_337b493865 outer) {
		this.outer = outer;
	}
	
	final Shoutcastradio_1578674870_38f3ecf9d5_337b493865 outer;

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
