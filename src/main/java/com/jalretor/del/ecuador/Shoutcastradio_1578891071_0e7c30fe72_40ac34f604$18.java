/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$18
implements Runnable {
    final Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 outer;

    Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$18(Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
