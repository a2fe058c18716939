/*
 * Runs when a track-info lookup fails. It closes the progress dialog and shows a long toast
 * instead of the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class MediaPlaybackActivity$18 implements Runnable {
    final MediaPlaybackActivity activity;

    MediaPlaybackActivity$18(MediaPlaybackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed and no info dialog is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
