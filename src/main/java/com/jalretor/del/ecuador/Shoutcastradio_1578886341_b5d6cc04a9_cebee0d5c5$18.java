/*
 * A Runnable that closes the "getting track info" dialog and shows a long toast with the
 * unable_to_get_track_info message, leaving the lookup and the info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$18 implements Runnable {
    final Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 owner;

    Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$18(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
