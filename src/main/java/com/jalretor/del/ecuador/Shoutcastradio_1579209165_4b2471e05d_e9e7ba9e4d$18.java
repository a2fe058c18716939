/*
 * Runnable used when track info cannot be obtained: it closes the progress dialog and shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$18 implements Runnable {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$18(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
