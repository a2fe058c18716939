/*
 * Clears the track-info progress dialog and tells the user that the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$18 implements Runnable {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$18 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948) {
        this.activity = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
    }

    @Override
    public final void run () {
        this.activity.removeDialog (StationActivity.DIALOG_GETTING_TRACK_INFO);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText (this.activity, R.string.unable_to_get_track_info, 1).show ();
    }
}
