package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
    final /* synthetic */ ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(ShoutcastradioActivity main) {
        this.this$0 = main;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
