package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$18
implements Runnable
{
	final Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db this$0;

	Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db$18(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db) {
		this$0 = shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
