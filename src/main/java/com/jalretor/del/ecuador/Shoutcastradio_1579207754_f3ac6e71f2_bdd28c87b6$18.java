/*
 * Dismisses the getting-track-info dialog and shows the unable_to_get_track_info string as a long
 * toast. It touches the UI, so it must run on the main thread.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$18 implements Runnable
{
    final Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity;

    Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$18(Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 activity)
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
