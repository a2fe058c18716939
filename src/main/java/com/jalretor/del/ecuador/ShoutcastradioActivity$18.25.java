package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast; no info fields change.
 */
final class ShoutcastradioActivity$18 implements Runnable {
    final ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(final ShoutcastradioActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
