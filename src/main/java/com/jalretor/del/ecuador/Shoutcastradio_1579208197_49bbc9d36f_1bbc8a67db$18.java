/*
 * Runnable that closes the waiting dialog and then shows a long toast saying the track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$18
implements Runnable
{
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db activity;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$18(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db) {
		activity = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
