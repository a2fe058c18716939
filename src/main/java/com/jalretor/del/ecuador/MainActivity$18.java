/*
 * Dismisses the getting-track-info dialog and shows the unable_to_get_track_info message as a long
 * toast.
 */
package com.jalretor.del.ecuador;

final class MainActivity$18 implements Runnable {
	final MainActivity activity;
	
	MainActivity$18(
			 MainActivity activity) { this.activity = activity; }

	@Override
	public final void run() {
		activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		android.widget.Toast.makeText(activity,
			R.string.unable_to_get_track_info,
			android.widget.Toast.LENGTH_LONG).show();
	}
}
