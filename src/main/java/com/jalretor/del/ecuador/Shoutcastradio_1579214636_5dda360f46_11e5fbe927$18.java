/*
 * Closes the activity's track-info progress dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579214636_5dda360f46_11e5fbe927$18 implements Runnable {
    final Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity;
    
    Shoutcastradio_1579214636_5dda360f46_11e5fbe927$18(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 mainactivity) {
    	activity = mainactivity;
    }
    
    @Override
    public final void run() {
        // 3: progress dialog
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The activity object is passed as the Context that Toast.makeText needs.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
