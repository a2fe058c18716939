/*
 * Handles a failed track-info lookup by closing the progress dialog and showing a long toast with
 * the unable-to-get-track-info message, without opening the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$18 implements Runnable {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$18(Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 thiz) {
        super();
        this.activity = thiz;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
