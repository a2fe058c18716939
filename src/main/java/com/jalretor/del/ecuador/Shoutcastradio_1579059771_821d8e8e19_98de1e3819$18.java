/*
 * Removes the progress dialog and shows a long toast saying the track info could not be fetched,
 * without changing any track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579059771_821d8e8e19_98de1e3819$18 implements Runnable {
    final Shoutcastradio_1579059771_821d8e8e19_98de1e3819 outer;

    Shoutcastradio_1579059771_821d8e8e19_98de1e3819$18(
            Shoutcastradio_1579059771_821d8e8e19_98de1e3819 shoutcastradio_1579059771_821d8e8e19_98de1e3819) {
        outer = shoutcastradio_1579059771_821d8e8e19_98de1e3819;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(
                outer,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
