/*
 * Runnable that closes the track-info progress dialog and shows a long toast saying the track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable
{
    final /* synthetic */ PlayerActivity activity;
    
    PlayerActivity$18(final PlayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
