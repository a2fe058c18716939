/*
 * Removes the activity's getting-track-info dialog and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final RadioPlayerActivity activity;

    TrackInfoErrorRunnable(RadioPlayerActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
