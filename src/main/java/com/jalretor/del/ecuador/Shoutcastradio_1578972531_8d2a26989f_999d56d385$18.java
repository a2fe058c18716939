/*
 * Closes the getting-track-info progress dialog and tells the user, with a long toast, that track
 * info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$18 implements Runnable
{
	final Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity;

	Shoutcastradio_1578972531_8d2a26989f_999d56d385$18(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity)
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
