/*
 * Closes the track-info progress dialog and shows a long toast saying the track information could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class RadioActivity$18
	implements Runnable
{

	final RadioActivity activity;

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	RadioActivity$18(RadioActivity radioActivity)
	{
		activity = radioActivity;
	}
}
