package com.jalretor.del.ecuador;

final class MainActivity$18 implements Runnable {
	final MainActivity this$0;
	
	MainActivity$18(
			 MainActivity this$0) { this.this$0 = this$0; }

	@Override
	public final void run() {
		// Closes dialog 3 and shows only a long toast, not dialog 2.
		this$0.removeDialog(3);
		android.widget.Toast.makeText(this$0,
			R.string.unable_to_get_track_info,
			android.widget.Toast.LENGTH_LONG).show();
	}
}
