package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$18 implements Runnable {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 this$0;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$18(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer) {
        this$0 = outer;
    }

    @Override
    public final void run() {
        // This shows a toast in place of the details dialog after dismissing dialog 3.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
