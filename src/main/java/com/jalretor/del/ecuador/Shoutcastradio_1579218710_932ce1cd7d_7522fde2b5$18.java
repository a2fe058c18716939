/*
 * Ends a track-info lookup that produced nothing: it closes the progress dialog and shows a long
 * toast, leaving the owner's track fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$18 implements Runnable {
    final Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 owner;

    Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$18(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
