/*
 * Runnable that closes the progress dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastRadio$18 implements Runnable
{
	final ShoutcastRadio outer;
	
	ShoutcastRadio$18(ShoutcastRadio radio)
	{
		outer = radio;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
