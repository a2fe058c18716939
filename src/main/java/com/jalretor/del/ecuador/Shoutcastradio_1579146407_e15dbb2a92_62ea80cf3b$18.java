/*
 * Closes the track info progress dialog and tells the user with a long toast that track info could
 * not be fetched; no info fields or flags are touched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$18 implements Runnable {
    final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity;

    Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$18(
            final Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
