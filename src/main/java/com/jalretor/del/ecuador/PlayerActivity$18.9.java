/*
 * Handles a failed track info lookup by closing the progress dialog and showing a long toast
 * saying track info could not be got.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable
{
	final PlayerActivity outer;

	PlayerActivity$18(PlayerActivity activity)
	{
		this.outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
