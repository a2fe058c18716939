package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578972531_8d2a26989f_999d56d385$18 implements Runnable
{
	final Shoutcastradio_1578972531_8d2a26989f_999d56d385 this$0;

	Shoutcastradio_1578972531_8d2a26989f_999d56d385$18(Shoutcastradio_1578972531_8d2a26989f_999d56d385 activity)
	{
		this$0 = activity;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);

		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
