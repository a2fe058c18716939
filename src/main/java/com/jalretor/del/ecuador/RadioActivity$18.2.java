package com.jalretor.del.ecuador;

final class RadioActivity$18 implements java.lang.Runnable {
    final com.jalretor.del.ecuador.RadioActivity this$0;

    RadioActivity$18(com.jalretor.del.ecuador.RadioActivity activity) {
	this.this$0 = activity;
    }

    @Override
    public final void run() {
	this$0.removeDialog(3);
	// 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message shows.
	android.widget.Toast.makeText(this$0, com.jalretor.del.ecuador.R.string.unable_to_get_track_info, 1).show();

	return;
    }
}
