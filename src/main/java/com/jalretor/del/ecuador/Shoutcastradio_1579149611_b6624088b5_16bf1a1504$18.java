/*
 * Runnable that reports a failed track info lookup: it removes the progress dialog and shows a
 * long toast, and unlike $17 leaves the lookup and info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/* package */ final class Shoutcastradio_1579149611_b6624088b5_16bf1a1504$18 implements Runnable
{
	final Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer;

	/* package */ Shoutcastradio_1579149611_b6624088b5_16bf1a1504$18( Shoutcastradio_1579149611_b6624088b5_16bf1a1504 outer )
	{
		this.outer = outer;
	}
	
	@Override
	public final void run()
	{	
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// outer serves as the Context for the toast.
		Toast.makeText( outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
