/*
 * Runnable for the outer activity that closes the progress dialog and shows a long toast saying
 * the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$18
	implements Runnable {
	final Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer; 
	
	Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$18(
		Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 outer
	) {
		this.outer = outer;
	} 
	
	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO); 
		Toast.makeText(
				outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG
			).show();
	}	
 }
