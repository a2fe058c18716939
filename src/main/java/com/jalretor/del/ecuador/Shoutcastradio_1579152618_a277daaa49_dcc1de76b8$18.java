/*
 * Handles track info that can't be obtained: it drops the getting-track-info dialog and shows a
 * long toast instead.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$18 implements Runnable {
	final Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner;

	Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$18(Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		// Uses the owner as the Toast's Context.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
