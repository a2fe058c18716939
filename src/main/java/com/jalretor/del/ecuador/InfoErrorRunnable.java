/*
 * Closes the activity's getting-track-info progress dialog and shows a long toast saying the track
 * info could not be fetched; no info fields change.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable
{
	final Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity;

	InfoErrorRunnable (Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run ()
	{
		activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}
}
