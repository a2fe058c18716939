/*
 * Removes the getting-track-info progress dialog from the activity and shows a long toast saying
 * track info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final ShoutcastradioActivity owner;
	
	TrackInfoErrorRunnable(ShoutcastradioActivity activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
