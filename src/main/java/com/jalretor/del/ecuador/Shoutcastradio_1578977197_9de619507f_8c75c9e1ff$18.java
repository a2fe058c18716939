/*
 * Closes the getting-track-info dialog and shows a long toast with the unable_to_get_track_info
 * string, using outer as the Context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$18 implements Runnable
{
	Shoutcastradio_1578977197_9de619507f_8c75c9e1ff$18(Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer)
	{
		this.outer = outer;
	}
	
	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Shoutcastradio_1578977197_9de619507f_8c75c9e1ff outer;
}
