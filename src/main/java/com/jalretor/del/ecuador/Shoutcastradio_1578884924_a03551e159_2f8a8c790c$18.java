/*
 * Runs when track info cannot be fetched: it dismisses the progress dialog and shows a long toast
 * saying the info is unavailable.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578884924_a03551e159_2f8a8c790c$18 implements Runnable {
    final Shoutcastradio_1578884924_a03551e159_2f8a8c790c activity;

    Shoutcastradio_1578884924_a03551e159_2f8a8c790c$18(Shoutcastradio_1578884924_a03551e159_2f8a8c790c shoutcastradio_1578884924_a03551e159_2f8a8c790c) {
        this.activity = shoutcastradio_1578884924_a03551e159_2f8a8c790c;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
