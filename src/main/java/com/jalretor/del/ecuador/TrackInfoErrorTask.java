/*
 * Closes the owner's track-info progress dialog and shows a long toast saying track info could not
 * be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final AudioPlayer owner;

    TrackInfoErrorTask(AudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
