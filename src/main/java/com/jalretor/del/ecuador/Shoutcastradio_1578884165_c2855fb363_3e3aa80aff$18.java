/*
 * Dismisses the owner's getting-track-info dialog, then shows a long toast saying track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Handles errors getting track info.
 */
final class Shoutcastradio_1578884165_c2855fb363_3e3aa80aff$18 implements Runnable {
    private final Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner;

    Shoutcastradio_1578884165_c2855fb363_3e3aa80aff$18(Shoutcastradio_1578884165_c2855fb363_3e3aa80aff owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
