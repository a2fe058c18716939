/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$18 implements Runnable {
    final Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa
            outer;

    Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$18(
            Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
