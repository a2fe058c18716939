/*
 * Handles a failed track-info lookup by closing the progress dialog and showing a long error
 * toast; the info fields and info dialog are left untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$18 implements Runnable
{
	final Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity;

	Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$18(Shoutcastradio_1579060422_681a962f09_f7e5edbc7a activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// close the "getting info" dialog
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
