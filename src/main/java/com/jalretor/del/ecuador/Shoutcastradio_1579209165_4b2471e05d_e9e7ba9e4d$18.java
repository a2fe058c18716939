package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast. The 1 is Toast.LENGTH_LONG.
 */
final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$18 implements Runnable {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$18(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
