package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes the dialog and shows an 'Unable to get track info' Toast.
 * 
 */
final class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$18 implements Runnable {

	final Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer;
	
	Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$18(Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 outer) {
		
		this.outer = outer;
	}	
	
	/** The method that runs when an error occurs while attempting to fetch track info. */
	@Override
	public final void run() {
		
		// Only the dialog is removed; the player and the stored track fields are left as they
		// were.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
