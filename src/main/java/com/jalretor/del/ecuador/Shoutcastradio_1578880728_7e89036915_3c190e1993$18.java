/*
 * Gives up on a track-info lookup: closes the progress dialog and shows the
 * unable_to_get_track_info string as a long toast, leaving the track-info fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578880728_7e89036915_3c190e1993$18 implements Runnable {

    final Shoutcastradio_1578880728_7e89036915_3c190e1993 outer;

    Shoutcastradio_1578880728_7e89036915_3c190e1993$18(Shoutcastradio_1578880728_7e89036915_3c190e1993 activity) {

        outer = activity;
    }

    @Override
    public final void run() {

        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
