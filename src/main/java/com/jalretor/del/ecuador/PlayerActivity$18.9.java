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
		// Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
