/*
 * Closes the lookup progress dialog and shows the unable_to_get_track_info message as a long
 * toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$18 implements Runnable {
    final Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner;

    Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1$18(
            Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Unlike the other two outcomes, the lookup is not stopped here.
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // No info dialog opens here; the
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
