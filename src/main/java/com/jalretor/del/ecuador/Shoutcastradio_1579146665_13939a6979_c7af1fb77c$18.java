package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579146665_13939a6979_c7af1fb77c$18 implements Runnable {
	private final Shoutcastradio_1579146665_13939a6979_c7af1fb77c this$0;

	Shoutcastradio_1579146665_13939a6979_c7af1fb77c$18(Shoutcastradio_1579146665_13939a6979_c7af1fb77c this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog( 3 );
		Toast.makeText( this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
