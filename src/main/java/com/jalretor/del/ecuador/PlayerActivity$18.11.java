/*
 * Runnable for a failed track-info lookup that dismisses the waiting dialog and shows a long toast
 * saying the info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable {
    final PlayerActivity outer;
    
    PlayerActivity$18 (final PlayerActivity outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
