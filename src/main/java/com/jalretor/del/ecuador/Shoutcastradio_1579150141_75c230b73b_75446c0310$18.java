/*
 * Handles a failed track info lookup: the progress dialog is dismissed and a long toast reports
 * that track info is unavailable.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579150141_75c230b73b_75446c0310$18 implements Runnable {
    final Shoutcastradio_1579150141_75c230b73b_75446c0310 outer;
    
    Shoutcastradio_1579150141_75c230b73b_75446c0310$18(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity) {
        this.outer = activity;
    }
    
    @Override
    public final void run() {
    	outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);

        // Nothing on the activity changes beyond dismissing
        // dialog 3.
        Toast toast = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
