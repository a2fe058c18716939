/*
 * Runnable that removes the owner's track info progress dialog and shows a long toast saying the
 * track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578891222_124812da7c_0036711147$18 implements Runnable {
    private final Shoutcastradio_1578891222_124812da7c_0036711147 owner;

    Shoutcastradio_1578891222_124812da7c_0036711147$18(Shoutcastradio_1578891222_124812da7c_0036711147 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The owner serves as the toast's Context.
        Toast.makeText(owner,
                com.jalretor.del.ecuador.R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
            .show();
    }
}
