/*
 * Runs when a track-info lookup fails. It closes the waiting dialog and shows a long toast, and
 * unlike $17 it neither stops the lookup nor touches the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

    final class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$18 implements Runnable
    {
        final Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity;

        @Override
        public final void run()
        {
            activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0$18(Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0 activity)
        {
            this.activity = activity;
        }
    }
