/*
 * Closes the waiting dialog and shows a long toast with the unable_to_get_track_info message,
 * leaving the owner's selected-track fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$18 implements Runnable
{
    final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a owner;
    
    Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$18(final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a ctx) {
        this.owner = ctx;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
