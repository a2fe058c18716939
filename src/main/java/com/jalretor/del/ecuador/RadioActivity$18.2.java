/*
 * Closes the track info progress dialog and then shows a long toast saying the track info could
 * not be got.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$18 implements java.lang.Runnable {
    final com.jalretor.del.ecuador.RadioActivity activity;

    RadioActivity$18(com.jalretor.del.ecuador.RadioActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void run() {
	activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	// Dialog 3 is removed before the message shows.
	android.widget.Toast.makeText(activity, com.jalretor.del.ecuador.R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();

	return;
    }
}
