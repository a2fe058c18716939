/*
 * Runnable for a failed info lookup: it removes the getting-track-info dialog, shows a long toast,
 * and leaves every owner field and the info flag unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$18 implements Runnable {
    final Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 owner;

    Shoutcastradio_1578975200_97f25788d7_e5fc6d0777$18(Shoutcastradio_1578975200_97f25788d7_e5fc6d0777 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
