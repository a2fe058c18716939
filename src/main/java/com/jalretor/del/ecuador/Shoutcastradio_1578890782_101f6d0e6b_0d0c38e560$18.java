/*
 * Closes the track-info progress dialog and shows a long toast saying track info could not be
 * obtained; unlike the other track-info callbacks, it neither stops the lookup nor changes any
 * track field.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$18
    implements Runnable
{
	Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$18(Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity) {
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 activity;
}
