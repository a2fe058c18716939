/*
 * Runs when track info cannot be fetched: closes the progress dialog and shows a long toast,
 * leaving the activity's info fields and lookup state untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$18 implements Runnable {
    final Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity;

    Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$18(Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first, and no info dialog is
        // opened.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
