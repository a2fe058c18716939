/*
 * Closes the waiting track-info dialog and tells the user in a long toast that track info could
 * not be fetched; no other activity state changes.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579147896_34c4fb5e11_32023220a1$18 implements Runnable
{
    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1579147896_34c4fb5e11_32023220a1 outer;

    Shoutcastradio_1579147896_34c4fb5e11_32023220a1$18(Shoutcastradio_1579147896_34c4fb5e11_32023220a1 activity)
    {
        outer = activity;
    }
}
