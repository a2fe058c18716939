/*
 * Failure path for a track info request: it closes the progress dialog and shows the
 * unable-to-get-track-info string in a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable
{
    final PlayerActivity activity;
    
    PlayerActivity$18(final PlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
