/*
 * Runnable that closes the getting-track-info dialog and shows a long toast saying track
 * information could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

	final PlayerActivity owner;
	
	ShowTrackInfoErrorRunnable( final PlayerActivity owner ){
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO); 
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
