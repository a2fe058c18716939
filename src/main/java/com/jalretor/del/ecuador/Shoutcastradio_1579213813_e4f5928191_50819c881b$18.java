/*
 * Runnable that closes the "getting track info" dialog and shows a long toast saying the track
 * info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579213813_e4f5928191_50819c881b$18
    implements Runnable
{

    final Shoutcastradio_1579213813_e4f5928191_50819c881b activity;

    Shoutcastradio_1579213813_e4f5928191_50819c881b$18(Shoutcastradio_1579213813_e4f5928191_50819c881b owner)
    {
        activity = owner;
    }

    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
