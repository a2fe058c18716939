/*
 * Runnable that removes the owner's track-info dialog and then shows a long toast saying track
 * information could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ErrorToast implements Runnable {
    final Shoutcastradio_1578971783_344ddd7cc7_9631337692 owner;

    ErrorToast(Shoutcastradio_1578971783_344ddd7cc7_9631337692 target) {
        this.owner = target;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
