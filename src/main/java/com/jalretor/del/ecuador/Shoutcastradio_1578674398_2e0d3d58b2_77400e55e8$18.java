/*
 * Dismisses the track-info progress dialog and shows a long toast saying the track info could not
 * be fetched, without changing any of the activity's track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$18 implements Runnable {

    final Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 activity;

    Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$18(Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
