package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578881446_d0d44cdd10_731af0e545$18 implements Runnable
{

	final Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity;

	@Override
	public final void run()
	{
		// The earlier dialog is removed before the failure is reported.
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	Shoutcastradio_1578881446_d0d44cdd10_731af0e545$18(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity1)
	{
		activity = activity1;
	}
}
