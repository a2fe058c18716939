/*
 * Closes the getting-track-info progress dialog and shows the unable_to_get_track_info string as a
 * long toast, changing no track fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class AudioPlayerActivity$18 implements Runnable
{
	final AudioPlayerActivity outer;

	AudioPlayerActivity$18(AudioPlayerActivity outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
