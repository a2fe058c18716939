/*
 * Runnable for a failed track-info lookup: it closes the progress dialog and shows a long toast
 * instead of the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$18 implements Runnable {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 activity;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$18(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        // Unlike the other track-info handlers it does not call stopTrackInfoLookup or set
        // trackInfoShown.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 2 is not shown, so the info fields keep their
        // earlier values.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
