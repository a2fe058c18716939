/*
 * Closes the getting-track-info dialog and shows a long toast saying that track info could not be
 * obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$18
    implements Runnable
{

    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$18(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity)
    {
        this.activity = activity;
	}

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
