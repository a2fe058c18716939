/*
 * Closes the track info progress dialog and tells the user, with a long toast, that track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579212119_dc7d05050d_f875e85634$18 implements Runnable {
    final Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner;

    Shoutcastradio_1579212119_dc7d05050d_f875e85634$18(Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The owner serves as the Context for the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
