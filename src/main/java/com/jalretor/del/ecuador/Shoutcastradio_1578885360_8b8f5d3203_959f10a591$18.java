/*
 * Runnable that removes the track-info progress dialog and shows a long toast saying track info
 * could not be fetched, using the outer object as the toast's context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885360_8b8f5d3203_959f10a591$18 implements Runnable {
	private final Shoutcastradio_1578885360_8b8f5d3203_959f10a591 outer;

	Shoutcastradio_1578885360_8b8f5d3203_959f10a591$18(Shoutcastradio_1578885360_8b8f5d3203_959f10a591 shoutcastradio_1578885360_8b8f5d3203_959f10a) {
		this.outer = shoutcastradio_1578885360_8b8f5d3203_959f10a;
	}

	@Override
	public final void run() {
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
