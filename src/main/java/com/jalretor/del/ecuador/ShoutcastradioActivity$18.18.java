/*
 * Closes the track-info progress dialog and tells the user in a long toast that the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity activity;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
