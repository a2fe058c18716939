/*
 * Handles a failed track info lookup by closing the progress dialog and showing a long toast.
 * Unlike the other handlers, it neither stops the lookup nor opens the info dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578887902_1004b94494_572000efcb$18 implements Runnable {

    @Override
    public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is dismissed and no info fields change.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1578887902_1004b94494_572000efcb$18(Shoutcastradio_1578887902_1004b94494_572000efcb activity) {
    	
    	this.activity = activity;
      	 
    }

    final Shoutcastradio_1578887902_1004b94494_572000efcb activity;
}
