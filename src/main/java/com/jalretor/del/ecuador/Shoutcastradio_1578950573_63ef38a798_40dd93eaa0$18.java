package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and opens no info dialog.
 */
final class Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$18
    implements Runnable
{

    final Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 this$0;

	Shoutcastradio_1578950573_63ef38a798_40dd93eaa0$18(
            Shoutcastradio_1578950573_63ef38a798_40dd93eaa0 activity)
    {
        this$0 = activity;
	}

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1)
            .show();
    }
}
