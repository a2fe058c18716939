/*
 * Runnable for a failed track-info request: it removes the in-progress dialog and shows a long
 * toast with the unable-to-get-track-info message, using the outer activity as its context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$18 implements Runnable {
    final Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer;

    Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$18(Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer) {
        this.outer = outer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
