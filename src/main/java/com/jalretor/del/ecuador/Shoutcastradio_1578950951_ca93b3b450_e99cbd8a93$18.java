/*
 * Closes the progress dialog and shows a long toast saying track info could not be fetched; the
 * owner serves as the Context for the toast.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$18 implements Runnable {
	final Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner;
	
	Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$18(
			Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 owner) {
		this.owner = owner;
		}
	@Override
	public final void run() {
		// 3 is the progress dialog
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
