/*
 * Runnable that removes the track-info progress dialog and shows a long toast saying the track
 * info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$18 implements Runnable {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$18(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
