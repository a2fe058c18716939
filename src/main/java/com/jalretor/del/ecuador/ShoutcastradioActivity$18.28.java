package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

    final ShoutcastradioActivity activity;

    @Override
    public final void run() {
    	
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so only the toast
        // remains.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
        
    }

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
    	
        this.activity = activity;
        
    }
}
