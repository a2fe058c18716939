/*
 * Closes the activity's getting-track-info dialog and shows the unable_to_get_track_info message
 * as a long toast, without touching any track field.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$18 implements Runnable {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$18(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
