/*
 * Runnable that closes the progress dialog and shows a long toast saying track info could not be
 * fetched, leaving the activity's info fields as they were.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class  Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$18 implements Runnable
{
	final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer;
	
	Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$18(final Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
	    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
