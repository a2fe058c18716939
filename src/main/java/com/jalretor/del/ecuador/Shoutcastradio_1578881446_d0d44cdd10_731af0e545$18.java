/*
 * Runnable that removes the track-info progress dialog and shows a long toast saying track info
 * could not be obtained; it holds only the owning activity.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578881446_d0d44cdd10_731af0e545$18 implements Runnable
{

	final Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity;

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1578881446_d0d44cdd10_731af0e545$18(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 owner)
	{
		activity = owner;
	}
}
