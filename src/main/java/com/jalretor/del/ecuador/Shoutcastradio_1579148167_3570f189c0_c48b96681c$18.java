/*
 * Ends the wait for track info when none can be got: it removes the progress dialog and shows a
 * long toast with the unable_to_get_track_info string, and opens no info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579148167_3570f189c0_c48b96681c$18 implements Runnable {
    final Shoutcastradio_1579148167_3570f189c0_c48b96681c activity;

    Shoutcastradio_1579148167_3570f189c0_c48b96681c$18(Shoutcastradio_1579148167_3570f189c0_c48b96681c shoutcastradio_1579148167_3570f189c0_c48b96681c) {
        this.activity = shoutcastradio_1579148167_3570f189c0_c48b96681c;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first so the toast is not
        // hidden behind it.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
