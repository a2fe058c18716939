/*
 * Runnable that dismisses the getting-track-info dialog and shows a long toast saying that track
 * info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Player$18 implements Runnable {
    final Player owner;

    Player$18(Player player) {
        owner = player;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Closes dialog 3.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
