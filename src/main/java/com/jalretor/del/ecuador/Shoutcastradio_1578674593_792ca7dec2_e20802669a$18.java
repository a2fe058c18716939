/*
 * Runnable that closes the progress dialog and shows a long toast saying the track info could not
 * be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578674593_792ca7dec2_e20802669a$18 implements Runnable {
    final Shoutcastradio_1578674593_792ca7dec2_e20802669a activity;

    Shoutcastradio_1578674593_792ca7dec2_e20802669a$18(Shoutcastradio_1578674593_792ca7dec2_e20802669a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
