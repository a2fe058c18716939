/*
 * Runnable that closes the progress dialog and shows the unable_to_get_track_info string as a long
 * toast, as the failure path of a track info request.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578887057_7aea096b5d_509c84dd62$18 implements Runnable {

    private final Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity;

    /**
     * Creates a new Shoutcastradio_1578887057_7aea096b5d_509c84dd62$18.
     *
     * @param activity
     *            the activity showing the toast
     */
    Shoutcastradio_1578887057_7aea096b5d_509c84dd62$18(Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
