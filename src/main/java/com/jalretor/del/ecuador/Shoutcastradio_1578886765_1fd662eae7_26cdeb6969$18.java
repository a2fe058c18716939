/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched. It
 * neither stops the lookup nor opens the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$18
	implements Runnable
{

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity;

	Shoutcastradio_1578886765_1fd662eae7_26cdeb6969$18(Shoutcastradio_1578886765_1fd662eae7_26cdeb6969 activity)
	{
		this.activity = activity;
	}
}
