/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched;
 * the song fields and the details dialog are left as they were.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be fetched.
 */
final class Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$18 implements Runnable {
    final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity;

    Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$18(
            final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
