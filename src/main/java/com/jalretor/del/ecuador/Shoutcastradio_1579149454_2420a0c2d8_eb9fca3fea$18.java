/*
 * Closes the progress dialog and shows a long toast with unable_to_get_track_info; unlike the
 * other runnables it neither cancels the fetch timeout nor changes trackInfoReady.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

	final class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$18 implements Runnable {
		final Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea outer;
		
		Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$18(Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea) {
			outer = shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea;
		}

		@Override
		public final void run()
		{
			outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
			android.widget.Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
