package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes the 'getting info' dialog and just displays a toast.
 */
final class ShoutcastradioActivity$18 implements Runnable {

    ShoutcastradioActivity$18(
            ShoutcastradioActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // 3 is the 'getting info' dialog
        this$0.removeDialog(3);
        // No dialog state is touched; only a long toast is shown.
        Toast.makeText(this$0, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

    final ShoutcastradioActivity this$0;
}
