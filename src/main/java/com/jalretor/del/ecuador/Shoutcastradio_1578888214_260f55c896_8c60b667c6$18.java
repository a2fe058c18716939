/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888214_260f55c896_8c60b667c6$18 implements Runnable {

    final Shoutcastradio_1578888214_260f55c896_8c60b667c6 activity;

    Shoutcastradio_1578888214_260f55c896_8c60b667c6$18(Shoutcastradio_1578888214_260f55c896_8c60b667c6 outer)
    {
        activity = outer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Neither stops the lookup nor opens the info dialog.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
