package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a toast saying that the
 * track information could not be obtained
 */
final class TrackFailureToastRunnable implements Runnable
{
    final ShoutcastradioActivity host;

    TrackFailureToastRunnable(final ShoutcastradioActivity host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The host activity serves as the toast context, and the long duration keeps the message
        // visible.
        Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
