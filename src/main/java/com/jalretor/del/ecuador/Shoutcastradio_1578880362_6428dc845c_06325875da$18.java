/*
 * Runnable that ends a track info attempt as a failure. It closes the progress dialog and shows a
 * long toast with the unable_to_get_track_info message, without touching any track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578880362_6428dc845c_06325875da$18 implements Runnable
{
    final Shoutcastradio_1578880362_6428dc845c_06325875da outer;

    Shoutcastradio_1578880362_6428dc845c_06325875da$18(final Shoutcastradio_1578880362_6428dc845c_06325875da outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // This toast is shown instead of dialog 2.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
