/*
 * Runnable that closes the track-info progress dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$18 implements Runnable {
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 activity;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$18(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657) {
        this.activity = shoutcastradio_1578878941_9e8b908079_99febd6657;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Unlike the other two track-info handlers, this one neither stops the lookup nor opens
        // the info dialog.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
