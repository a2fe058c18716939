/*
 * Runnable that removes the track-info progress dialog and shows a long toast saying the track
 * info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity outer;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
