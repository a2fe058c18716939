/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched, leaving the track fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$18(final PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
