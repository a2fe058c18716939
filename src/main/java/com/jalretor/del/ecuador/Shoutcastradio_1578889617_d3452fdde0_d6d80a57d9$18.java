/*
 * Closes the track-info progress dialog and shows a long toast saying the track information could
 * not be retrieved, using the outer object as the toast's Context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$18
	implements Runnable
{
	final Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer;

	Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$18(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
