/*
 * Dismisses the progress dialog and shows a long toast saying that track info could not be got.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/* Handle on screen updates on the UI controls
 * on the main thread
 */
final class Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoFailedRunnable implements Runnable {

    final Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity;

    Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoFailedRunnable(Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The toast is tied to the activity as its context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
