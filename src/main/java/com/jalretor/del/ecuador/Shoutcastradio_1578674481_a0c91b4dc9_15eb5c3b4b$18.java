/*
 * Runnable for a failed lookup: it closes the in-progress dialog and shows a long toast. Unlike
 * $16 and $17 it neither stops the lookup nor touches the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$18 implements Runnable {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$18(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
