/*
 * Closes the track-info progress dialog and shows a long toast saying the info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$18 implements Runnable {
    final Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f outer;

    Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$18(Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f activity) {
        super();
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Track fields and trackInfoLoaded stay as they were.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
