/*
 * Runnable that closes the track info progress dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$18
        implements Runnable {
    final Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer;

    Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$18(
            Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The outer object serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
