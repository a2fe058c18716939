package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and reports that track info could not be fetched.
 */
final class Shoutcastradio_1579147896_34c4fb5e11_32023220a1$18 implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1579147896_34c4fb5e11_32023220a1 outer;

    Shoutcastradio_1579147896_34c4fb5e11_32023220a1$18(Shoutcastradio_1579147896_34c4fb5e11_32023220a1 activity)
    {
        outer = activity;
    }
}
