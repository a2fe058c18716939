/*
 * Closes the progress dialog for track info and shows a long toast that says the track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208492_10ca9478dd_550d084725$18 implements Runnable {
	final Shoutcastradio_1579208492_10ca9478dd_550d084725 activity;

	Shoutcastradio_1579208492_10ca9478dd_550d084725$18 ( final Shoutcastradio_1579208492_10ca9478dd_550d084725 outer ) {
		activity = outer;
	}

	@Override
	public final void run ( ) {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show( );
	}


};
