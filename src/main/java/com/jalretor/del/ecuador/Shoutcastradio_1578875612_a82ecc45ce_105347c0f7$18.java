/*
 * Runnable for a failed track-info lookup: it removes the progress dialog and shows a long toast
 * instead of the info dialog, without stopping the lookup.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$18 implements Runnable {
    final Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 outer;

    Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$18(Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
