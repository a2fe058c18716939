/*
 * Runnable that closes the track info progress dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class RadioActivity$18 implements Runnable {

	final RadioActivity outer;

	RadioActivity$18(
		RadioActivity activity
	)
	{
		this.outer = activity;
	}

	
	@Override
	public final void run() {
		this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.outer, 
					   R.string.unable_to_get_track_info, 
					   Toast.LENGTH_LONG
		).show();
	}
}
