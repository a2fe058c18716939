/*
 * Ends a failed track info request: it removes the progress dialog and shows a long toast with the
 * unable_to_get_track_info string, leaving the activity's info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888894_36b32b770a_feb768a638$18 implements Runnable {
    final Shoutcastradio_1578888894_36b32b770a_feb768a638 activity;

    Shoutcastradio_1578888894_36b32b770a_feb768a638$18(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
