/*
 * Ends a track info wait that produced nothing: it removes the DIALOG_GETTING_TRACK_INFO dialog
 * and shows a long toast with the unable_to_get_track_info string.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579217334_8919609104_9a5c833876$18 implements Runnable {

    final Shoutcastradio_1579217334_8919609104_9a5c833876 activity;

    Shoutcastradio_1579217334_8919609104_9a5c833876$18(Shoutcastradio_1579217334_8919609104_9a5c833876 shoutcastradioplayerbeta)
    {
        activity = shoutcastradioplayerbeta;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
