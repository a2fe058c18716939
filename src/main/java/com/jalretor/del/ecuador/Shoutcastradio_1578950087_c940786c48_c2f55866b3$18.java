/*
 * Runs when the track-info lookup for this screen fails, handed out by
 * createTrackInfoErrorRunnable. It closes the getting-track-info dialog and reports the failure
 * with a toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. The 1 is Toast.LENGTH_LONG.
 */
final class Shoutcastradio_1578950087_c940786c48_c2f55866b3$18 implements Runnable {
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 activity;

    Shoutcastradio_1578950087_c940786c48_c2f55866b3$18(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3) {
        this.activity = shoutcastradio_1578950087_c940786c48_c2f55866b3;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before the toast is built, so it is not left showing with
        // it.
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
