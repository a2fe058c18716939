/*
 * Runs when track info cannot be obtained: it dismisses the progress dialog and shows a long toast
 * instead of the track-info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579214037_a55f3b1311_311b01172f$18 implements Runnable {

    final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity;

    Shoutcastradio_1579214037_a55f3b1311_311b01172f$18(final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // No info fields or the shown flag are touched on this path.
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
