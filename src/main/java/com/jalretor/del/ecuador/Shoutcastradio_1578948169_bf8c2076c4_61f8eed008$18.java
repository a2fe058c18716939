/*
 * Ends a failed track-info lookup by closing the progress dialog and showing a long toast; unlike
 * the other lookup handlers it neither stops the lookup nor changes the host's track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$18
    implements Runnable
{

    final Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 host;

    Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$18(Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 playlistviewer)
    {
        host = playlistviewer;
    }

    @Override
    public final void run()
    {
        host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
