/*
 * Failure path of a track info lookup: it closes the "getting track info" dialog and shows a long
 * toast instead of the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$18 implements Runnable {
    final Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity;

    Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$18(Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
