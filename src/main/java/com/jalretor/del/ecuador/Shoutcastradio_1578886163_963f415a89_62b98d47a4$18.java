/*
 * Dismisses the getting-track-info progress dialog and shows a long toast saying track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886163_963f415a89_62b98d47a4$18 implements Runnable {

	final Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity;
	
	Shoutcastradio_1578886163_963f415a89_62b98d47a4$18(Shoutcastradio_1578886163_963f415a89_62b98d47a4 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Unlike the success path, no track-info dialog is opened.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
