/*
 * Closes the track info progress dialog and shows a long toast saying track info could not be
 * fetched, leaving the track fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$18 implements Runnable {
    final Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 outer;

    Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$18(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
