/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched; it
 * changes no info fields and opens no other dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579149751_b4cb5b7690_107379bace$18 implements Runnable
{
	final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity;
	
	Shoutcastradio_1579149751_b4cb5b7690_107379bace$18(final Shoutcastradio_1579149751_b4cb5b7690_107379bace activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is dismissed first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
