/*
 * Runnable that closes the getting-track-info dialog and shows a long toast saying track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfoError implements Runnable {
    final Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer;

    Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfoError(Shoutcastradio_1579228317_7d94444b42_486a17fc28 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The outer screen serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
