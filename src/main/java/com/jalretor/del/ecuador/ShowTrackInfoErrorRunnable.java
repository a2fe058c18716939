package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * A Runnable to present an error message and no track info dialog.
 *
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
	ShowTrackInfoErrorRunnable(ShoutcastradioActivity activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed as on the success paths, but no dialog follows, only a long toast.
		outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	/** the activity that shows the error */
	final ShoutcastradioActivity outer;
}
