/*
 * Handles a failed track-info lookup: it dismisses the progress dialog and shows a long toast
 * saying the info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$18 implements Runnable {

    final Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 owner;

    Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$18(Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // Unlike $16 and $17, it neither stops the lookup nor touches the track-info fields or
        // showingTrackInfo.
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(
                owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).
        show();
    }
}
