/*
 * Ends a track-info request that has no result. It removes the progress dialog and shows a long
 * toast with the unable-to-get-track-info message, leaving the owner's info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579216602_418e5af3ed_a09d73f556$18 implements Runnable
{

	final Shoutcastradio_1579216602_418e5af3ed_a09d73f556 owner;

	Shoutcastradio_1579216602_418e5af3ed_a09d73f556$18(
			Shoutcastradio_1579216602_418e5af3ed_a09d73f556 activity)
	{
		owner = activity;
	}

	
	@Override
	public final void run()
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
