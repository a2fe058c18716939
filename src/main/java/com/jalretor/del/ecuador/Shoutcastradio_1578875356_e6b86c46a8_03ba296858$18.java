/*
 * Handles a failed track-info request: the progress dialog is closed and a long toast tells the
 * user that track info could not be retrieved.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875356_e6b86c46a8_03ba296858$18 implements Runnable {

    final Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner;

    Shoutcastradio_1578875356_e6b86c46a8_03ba296858$18(Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed and dialog 2 is not shown.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
