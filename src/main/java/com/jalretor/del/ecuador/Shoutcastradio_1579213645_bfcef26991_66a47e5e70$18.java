/*
 * Closes the "getting track info" dialog and shows a long toast saying that track info could not
 * be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579213645_bfcef26991_66a47e5e70$18 implements Runnable
{
    final Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner;

    Shoutcastradio_1579213645_bfcef26991_66a47e5e70$18(
        Shoutcastradio_1579213645_bfcef26991_66a47e5e70 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        // The owner activity serves as the Context for the toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
