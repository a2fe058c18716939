/*
 * Dismisses the owner's progress dialog for fetching track info and shows a long toast saying the
 * track info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackErrorNotifier implements Runnable
{
	final Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner;

	TrackErrorNotifier(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
