/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579151366_119b35e361_748b4132e1$18 implements Runnable {

	final Shoutcastradio_1579151366_119b35e361_748b4132e1 activity;
	
	Shoutcastradio_1579151366_119b35e361_748b4132e1$18(Shoutcastradio_1579151366_119b35e361_748b4132e1 shoutcastradio_1579151366_119b35e361_748b4132e1) {
		// The activity is needed both to remove its dialog and as the toast's context.
		activity = shoutcastradio_1579151366_119b35e361_748b4132e1;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is dropped before the message shows.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
