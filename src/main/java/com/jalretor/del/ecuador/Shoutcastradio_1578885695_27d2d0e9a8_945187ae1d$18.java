/*
 * Ends a failed track-info request by removing the progress dialog and showing a long toast from
 * unable_to_get_track_info, leaving the activity's track-info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$18 implements Runnable {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$18(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity) {
        this.activity = activity;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity;

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
