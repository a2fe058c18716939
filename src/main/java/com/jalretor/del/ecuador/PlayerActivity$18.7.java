package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a failure toast instead of the track info dialog.
 */
final class PlayerActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // The duration value 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    PlayerActivity$18(PlayerActivity activity)
    {
        super();
        owner = activity;
    }

    final PlayerActivity owner;
}
