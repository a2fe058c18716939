/*
 * Error path of a track info request: it closes the progress dialog and tells the user, through a
 * long toast, that track info could not be retrieved.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888911_552c4769a4_1ff627eec7$18 implements Runnable {

    final Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner;

    Shoutcastradio_1578888911_552c4769a4_1ff627eec7$18(Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner) {
        this.owner = owner;
    }

    @Override public final void run() {

        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first; the owner serves as the Toast's Context.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
