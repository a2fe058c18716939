package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$18 implements Runnable {

	final Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 this$0;

	Shoutcastradio_1579214358_b42e9dfb60_6950ac3380$18(Shoutcastradio_1579214358_b42e9dfb60_6950ac3380 shoutcastradio_1579214358_b42e9dfb60_6950ac3380) {
		this$0 = shoutcastradio_1579214358_b42e9dfb60_6950ac3380;
	}

	/**
	 * Removes dialog 3 and shows a toast instead of the info dialog. Duration 1 is
	 * Toast.LENGTH_LONG.
	 */
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
