/*
 * Closes the track info progress dialog and shows the unable-to-get-track-info message as a long
 * toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$18 implements Runnable {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$18(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Unlike the other track info handlers, this one does not call stopTrackInfoLookup or
        // touch the info fields.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
