/*
 * Runnable for a failed track-info lookup: it removes the progress dialog and shows a long toast
 * saying the track info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

            final ShoutcastradioActivity outer;

		ShoutcastradioActivity$18(ShoutcastradioActivity outer) {
			this.outer = outer;
		}

			@Override
            public final void run() {
	            
	            outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
	            Toast.makeText(outer, 
	            		R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            } 
	    
}
