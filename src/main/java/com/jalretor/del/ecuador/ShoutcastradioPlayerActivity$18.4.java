/*
 * Clears the track info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable {
    final ShoutcastradioPlayerActivity outer;

    ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The activity serves as the toast's context.
        Toast
            .makeText(outer,
                      R.string.unable_to_get_track_info,
                      Toast.LENGTH_LONG)
            .show();
    }
}
