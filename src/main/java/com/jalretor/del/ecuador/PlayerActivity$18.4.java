/*
 * Removes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable {
	final PlayerActivity outer;

	PlayerActivity$18(PlayerActivity self)
	{
		this.outer = self;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
