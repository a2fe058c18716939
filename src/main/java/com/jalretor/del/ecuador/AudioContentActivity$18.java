package com.jalretor.del.ecuador;

import android.widget.Toast;

final class AudioContentActivity$18 implements Runnable
{
	final AudioContentActivity outer;
	
	AudioContentActivity$18(AudioContentActivity paramAudioContentActivity)
	{
		outer = paramAudioContentActivity;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Dialog 3 is removed first so it does not stay on screen
		// behind the toast.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
