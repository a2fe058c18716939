/*
 * Runnable that closes the progress dialog and shows a long toast saying track info could not be
 * fetched. It changes no track fields and does not call clearPending.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886456_349b96630b_5c3edff9ed$18
    implements Runnable
{
    final Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity;

    Shoutcastradio_1578886456_349b96630b_5c3edff9ed$18(Shoutcastradio_1578886456_349b96630b_5c3edff9ed shoutcastradio_1578886456_349b96630b_5c3edff9ed)
    {
        activity = shoutcastradio_1578886456_349b96630b_5c3edff9ed;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
