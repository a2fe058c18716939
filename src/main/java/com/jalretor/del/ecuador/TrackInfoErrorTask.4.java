package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Closes the track info progress dialog and reports that no track info could be loaded.
 */
final class TrackInfoErrorTask implements java.lang.Runnable {

    final ShoutcastradioActivity owner;

    TrackInfoErrorTask(
            final ShoutcastradioActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Removes dialog 3 only. No info dialog is shown, and the toast reports the failure.
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
          Toast.LENGTH_LONG).show();
    }
}
