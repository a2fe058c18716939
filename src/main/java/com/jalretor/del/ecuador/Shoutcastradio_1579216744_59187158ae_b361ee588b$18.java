/*
 * Runnable for a track-info lookup that did not succeed: it closes the progress dialog and shows a
 * long toast, and leaves every track field unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579216744_59187158ae_b361ee588b$18
    implements Runnable
{

    final Shoutcastradio_1579216744_59187158ae_b361ee588b activity;

    Shoutcastradio_1579216744_59187158ae_b361ee588b$18(Shoutcastradio_1579216744_59187158ae_b361ee588b activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 2 is not shown on this path.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
