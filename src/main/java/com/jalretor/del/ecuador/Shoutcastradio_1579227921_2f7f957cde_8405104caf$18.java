/*
 * Closes the progress dialog and shows the unable_to_get_track_info string as a long toast, with
 * outer passed as the toast's Context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579227921_2f7f957cde_8405104caf$18 implements Runnable {

    final Shoutcastradio_1579227921_2f7f957cde_8405104caf outer;


    Shoutcastradio_1579227921_2f7f957cde_8405104caf$18(Shoutcastradio_1579227921_2f7f957cde_8405104caf listener) {
        this.outer = listener;
    }
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
