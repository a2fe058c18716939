/*
 * Runs when track info cannot be fetched for the outer activity: it removes the progress dialog
 * and shows the unable-to-get-track-info message as a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579209471_2aa6cd3758_69393efa36$18 implements Runnable {
    final Shoutcastradio_1579209471_2aa6cd3758_69393efa36 outer;

    Shoutcastradio_1579209471_2aa6cd3758_69393efa36$18(Shoutcastradio_1579209471_2aa6cd3758_69393efa36 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
