/*
 * Removes the progress dialog and shows a long toast with the unable_to_get_track_info string. The
 * captured activity is both the owner of the dialog and the context of the toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Tells the user that the track info couldn't be fetched.
 */
final class Shoutcastradio_1578951129_b6f6643dbc_92270da964$18 implements Runnable {
    final Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity;

    Shoutcastradio_1578951129_b6f6643dbc_92270da964$18(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
