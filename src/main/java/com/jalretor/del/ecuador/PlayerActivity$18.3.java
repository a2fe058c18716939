/*
 * Ends a failed track-info lookup by removing the progress dialog and showing a long toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class PlayerActivity$18 implements Runnable {
	final PlayerActivity host;

	PlayerActivity$18(PlayerActivity host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
