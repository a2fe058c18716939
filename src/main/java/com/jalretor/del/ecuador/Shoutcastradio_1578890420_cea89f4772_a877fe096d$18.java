/*
 * Runnable that reports a failed track-info lookup. It dismisses the progress dialog and shows a
 * long toast with the unable_to_get_track_info message, without changing any info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890420_cea89f4772_a877fe096d$18 implements Runnable
{
    final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity;
    
	Shoutcastradio_1578890420_cea89f4772_a877fe096d$18(final Shoutcastradio_1578890420_cea89f4772_a877fe096d activity) {
		this.activity = activity;
	}
    
    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
