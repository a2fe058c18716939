/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$18
	implements Runnable
{

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$18(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 owner)
	{
		activity = owner;
	}

	final Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity;
}
