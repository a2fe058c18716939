package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {

    final ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and reports the failure instead of showing dialog 2.
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
