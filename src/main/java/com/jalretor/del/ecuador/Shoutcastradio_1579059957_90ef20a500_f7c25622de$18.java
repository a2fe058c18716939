/*
 * Removes the track info progress dialog and shows the unable_to_get_track_info string as a long
 * toast on the activity.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579059957_90ef20a500_f7c25622de$18 implements java.lang.Runnable
{
	final Shoutcastradio_1579059957_90ef20a500_f7c25622de activity;

	Shoutcastradio_1579059957_90ef20a500_f7c25622de$18(Shoutcastradio_1579059957_90ef20a500_f7c25622de activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
