/*
 * Failure path for a track-info lookup: it closes the pending dialog and shows a long toast saying
 * the info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578973796_dc9455074c_32936f9219$18 implements Runnable {

    final Shoutcastradio_1578973796_dc9455074c_32936f9219 activity;

    Shoutcastradio_1578973796_dc9455074c_32936f9219$18(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
