/*
 * Run when track info cannot be fetched: it closes the progress dialog and tells the user with a
 * long toast, showing no info dialog and leaving the activity's info fields as they were.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$18 implements Runnable {
    final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity;

    Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$18(
            final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dismisses dialog 3 and shows a toast.
        Toast.makeText(
                this.activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
