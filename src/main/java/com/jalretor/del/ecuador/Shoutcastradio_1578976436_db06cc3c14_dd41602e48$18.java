/*
 * A Runnable that, when run, removes the outer object's DIALOG_GETTING_TRACK_INFO dialog and then
 * shows the unable_to_get_track_info string as a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578976436_db06cc3c14_dd41602e48$18 implements Runnable {
    /**
     * The object whose dialog is removed; it also serves as the Context for the toast.
     */
    final Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer;

    Shoutcastradio_1578976436_db06cc3c14_dd41602e48$18(Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
