package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579151366_119b35e361_748b4132e1$18 implements Runnable {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 this$0;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$18(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1) {
		this$0 = shoutcastradio_1579151366_119b35e361_748b4132e1;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// The duration 1 equals Toast.LENGTH_LONG. Dialog 3 is dropped before the message shows.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
