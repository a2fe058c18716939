/*
 * Runs when a track info lookup cannot finish: it removes the getting-track-info dialog and shows
 * a long toast with the unable-to-get-track-info message instead of the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$18 implements Runnable {
    final Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity;
    
    Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$18(Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is closed without opening any other dialog.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
