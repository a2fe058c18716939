/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579151222_3378c7601b_9bd7695527$18 implements Runnable {
    final Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer;
    
    Shoutcastradio_1579151222_3378c7601b_9bd7695527$18(
        Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer)
    {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        // Dialog 3 shows the loading progress
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The activity serves as the toast's context; no track fields are touched and no info
        // dialog opens.
        Toast.makeText(
            outer,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
