/*
 * Closes the progress dialog when track info cannot be fetched and shows a long toast saying so.
 * The lookup and the activity's trackInfo fields are left unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$18 implements Runnable {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 activity;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$18(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380) {
		activity = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
	}

	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
