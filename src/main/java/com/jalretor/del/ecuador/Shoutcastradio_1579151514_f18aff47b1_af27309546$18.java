/*
 * Runnable that ends a track-info lookup by closing the progress dialog and showing a long toast
 * saying the track information could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

//Synthetic comment -- inner class
final class Shoutcastradio_1579151514_f18aff47b1_af27309546$18 implements Runnable {
	final Shoutcastradio_1579151514_f18aff47b1_af27309546 owner;	
	
	Shoutcastradio_1579151514_f18aff47b1_af27309546$18(
			Shoutcastradio_1579151514_f18aff47b1_af27309546 activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {		
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
