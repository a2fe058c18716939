/*
 * Closes the getting-track-info dialog and shows a long toast saying track info could not be
 * fetched. It neither stops the lookup nor changes any info field.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$18 implements Runnable
{
    final Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 activity;

    Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68$18(Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68 shoutcastradio)
    {
        activity = shoutcastradio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
