/*
 * Closes the waiting dialog and shows a long toast saying the track info could not be obtained; no
 * track fields are changed.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578879077_f30ed303b2_7213034360$18 implements Runnable {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 activity;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$18(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
