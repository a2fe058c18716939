/*
 * Closes the progress dialog for a track-info lookup and shows a long toast saying the info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18
    implements Runnable
{

    PlayerActivity$18(PlayerActivity activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final PlayerActivity outer;
}
