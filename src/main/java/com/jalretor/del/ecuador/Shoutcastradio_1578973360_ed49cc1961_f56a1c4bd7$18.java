/*
 * Runnable for a failed track-info lookup: it removes the progress dialog and shows a long toast
 * with the unable-to-get-track-info message, leaving the activity's track fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$18 implements Runnable {
    final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity;

    Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$18(final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 shoutcastradioActivity) {
        this.activity = shoutcastradioActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
