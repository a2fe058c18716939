/*
 * Removes the track-info progress dialog and shows a long toast saying track info is unavailable.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$18 implements Runnable {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$18(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity)
    {
        this.activity = activity;

    }

    @Override
    public final void run() {
        // removeDialog, unlike dismiss, discards the managed dialog, so a later showDialog creates
        // it anew.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
