package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

    final ShoutcastradioActivity this$0;

    @Override
    public final void run() {
    	
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so only the toast
        // remains.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
        
    }

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
    	
        this$0 = activity;
        
    }
}
