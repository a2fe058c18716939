/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$18 implements Runnable {
    final Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 outer;
    
    Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$18(Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 activity) {
        this.outer = activity;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
