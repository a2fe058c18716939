/*
 * Closes the track-info progress dialog and tells the user, with a long toast, that the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class MainActivity$18 implements Runnable {
    final /* synthetic */ MainActivity outer;

    MainActivity$18(MainActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
