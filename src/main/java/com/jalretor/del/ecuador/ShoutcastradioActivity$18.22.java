/*
 * Reports a failed track-info lookup by closing the waiting dialog and showing a long toast with
 * the unable-to-get-track-info string, without touching any info field.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
	final ShoutcastradioActivity owner;

	ShoutcastradioActivity$18(
			ShoutcastradioActivity owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

		Toast.makeText(
				owner,
				owner.getString(R.string.unable_to_get_track_info),
				Toast.LENGTH_LONG).show();
	}
}
