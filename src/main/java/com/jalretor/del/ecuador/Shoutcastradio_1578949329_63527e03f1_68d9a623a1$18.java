/*
 * Handles a failed track-info lookup: it dismisses the progress dialog and shows a long toast.
 * Unlike the other lookup callbacks, it neither calls stopTrackInfoLookup nor sets track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$18 implements Runnable {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 activity;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$18(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer) {
        activity = outer;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
