/*
 * Closes the getting-track-info dialog and shows a long toast saying the track info could not be
 * fetched, leaving every track field untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$18 implements Runnable {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b activity;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$18(Shoutcastradio_1578889738_b38215436e_ca93d7341b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
