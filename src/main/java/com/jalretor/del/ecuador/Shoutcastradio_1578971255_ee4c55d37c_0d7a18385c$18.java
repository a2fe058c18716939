/*
 * Closes the track-info progress dialog and tells the user in a long toast that track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$18
        implements Runnable {

    Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$18(Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c shoutcastradio_1578971255_ee4c55d37c_0d7a18385c) {
        owner = shoutcastradio_1578971255_ee4c55d37c_0d7a18385c;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Toast needs a Context, so owner is passed as one.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c owner;
}
