package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

    final Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity;

    TrackInfoErrorToast(Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first so the toast is not shown
        // under it.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
