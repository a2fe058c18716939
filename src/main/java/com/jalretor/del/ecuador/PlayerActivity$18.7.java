/*
 * Failure path for a track-info request: closes the progress dialog and shows a long toast,
 * leaving the activity's track fields and lookup untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    PlayerActivity$18(PlayerActivity activity)
    {
        super();
        owner = activity;
    }

    final PlayerActivity owner;
}
