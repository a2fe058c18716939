/*
 * Removes the track-info progress dialog from the station activity and shows a long toast saying
 * track info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioStationActivity$18 implements Runnable {
    final ShoutcastradioStationActivity activity;

    ShoutcastradioStationActivity$18(ShoutcastradioStationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
