/*
 * Ends a failed track-info lookup on the activity by removing the progress dialog and showing a
 * long toast with the unable_to_get_track_info text.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable
{
    final ShoutcastradioPlayerActivity outer;

    ShoutcastradioPlayerActivity$18(final ShoutcastradioPlayerActivity activity) {
        outer = activity;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
