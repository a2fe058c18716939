/*
 * Closes the progress dialog of a track-info request and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890300_cd42d73142_b30d5920b0$18
	implements Runnable
{

	Shoutcastradio_1578890300_cd42d73142_b30d5920b0$18(Shoutcastradio_1578890300_cd42d73142_b30d5920b0 shoutcastradioactivity)
	{
		this.activity = shoutcastradioactivity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1578890300_cd42d73142_b30d5920b0 activity;
}
