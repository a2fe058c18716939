/*
 * Runnable that closes the track-info progress dialog on the player activity and shows a long
 * toast saying the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class InfoFailureTask implements Runnable
{
	InfoFailureTask(ShoutcastradioPlayerActivity audioGlue)
	{
		this.activity = audioGlue;
	}
	
	ShoutcastradioPlayerActivity activity;
	
	@Override
	public final void run()
    {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
