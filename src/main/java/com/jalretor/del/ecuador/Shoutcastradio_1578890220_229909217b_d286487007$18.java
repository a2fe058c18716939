/*
 * Closes the in-progress track-info dialog and tells the user, with a long toast, that track info
 * could not be fetched; unlike the other two handlers, it opens no info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890220_229909217b_d286487007$18
	implements Runnable
{

	final Shoutcastradio_1578890220_229909217b_d286487007 activity;

	Shoutcastradio_1578890220_229909217b_d286487007$18(Shoutcastradio_1578890220_229909217b_d286487007 shoutcastradio_1578890220_229909217b_d286487007)
	{
		activity = shoutcastradio_1578890220_229909217b_d286487007;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
