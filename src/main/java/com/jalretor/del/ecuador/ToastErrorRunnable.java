/*
 * Runs when track info cannot be fetched: it closes the loading dialog and shows a long toast, and
 * unlike the other handlers it opens no info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579219038_fad58089fb_bafbd05f78$18 implements Runnable
{
	// Dialog shown while the track info is loading
	private static final int TRACK_INFO_DIALOG = 3;

	final Shoutcastradio_1579219038_fad58089fb_bafbd05f78 activity;
	
	Shoutcastradio_1579219038_fad58089fb_bafbd05f78$18(Shoutcastradio_1579219038_fad58089fb_bafbd05f78 main)
	{
		activity = main;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(TRACK_INFO_DIALOG);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
