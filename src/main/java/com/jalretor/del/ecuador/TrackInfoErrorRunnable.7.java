package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * This class is used to indicate an error was encountered in searching for a track's info.
 */
final class TrackInfoErrorRunnable implements Runnable {
    private final RadioActivity activity;

    TrackInfoErrorRunnable(RadioActivity activity) {
        this.activity = activity;
    }

    /** @see Runnable#run() */
    @Override
    public final void run() {
        // 3 is the "getting track info" dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The activity is the toast's context. No track fields or trackInfoReady are touched, so
        // earlier results stay as they were.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
