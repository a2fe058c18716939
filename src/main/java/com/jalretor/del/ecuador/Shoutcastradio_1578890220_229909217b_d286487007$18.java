package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890220_229909217b_d286487007$18
	implements Runnable
{

	final Shoutcastradio_1578890220_229909217b_d286487007 this$0;

	Shoutcastradio_1578890220_229909217b_d286487007$18(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007)
	{
		this$0 = shoutcastradio_1578890220_229909217b_d286487007;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
