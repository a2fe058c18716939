/*
 * Closes the track-info progress dialog and shows a long toast saying that track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18 implements Runnable{

    final Shoutcastradio_Player activity;

    Shoutcastradio_Player$18(final Shoutcastradio_Player activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
