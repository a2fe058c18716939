/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579227314_76044c1552_0554bdc45e$18 implements Runnable {

	final Shoutcastradio_1579227314_76044c1552_0554bdc45e activity;

	Shoutcastradio_1579227314_76044c1552_0554bdc45e$18(Shoutcastradio_1579227314_76044c1552_0554bdc45e activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
