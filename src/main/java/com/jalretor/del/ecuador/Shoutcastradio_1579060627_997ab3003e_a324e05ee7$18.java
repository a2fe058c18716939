/*
 * Closes the waiting dialog and tells the user with a long toast that the track info could not be
 * fetched; unlike the other paths, it leaves the info fields and infoReady untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579060627_997ab3003e_a324e05ee7$18 implements Runnable
{
    final Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner;

    Shoutcastradio_1579060627_997ab3003e_a324e05ee7$18(Shoutcastradio_1579060627_997ab3003e_a324e05ee7 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
