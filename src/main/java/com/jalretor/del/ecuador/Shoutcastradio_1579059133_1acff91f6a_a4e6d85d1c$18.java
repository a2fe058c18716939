/*
 * Runnable for a failed track-info lookup: it dismisses the progress dialog and shows a long
 * toast, leaving the info fields and the lookup untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$18
	implements Runnable
{
	final Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer;

	Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$18(Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO); 		
		Toast.makeText(outer, com.jalretor.del.ecuador.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}
}
