package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows an error toast instead of track info.
 */
final class Shoutcastradio_1578879077_f30ed303b2_7213034360$18 implements Runnable {
    final Shoutcastradio_1578879077_f30ed303b2_7213034360 this$0;

    Shoutcastradio_1578879077_f30ed303b2_7213034360$18(Shoutcastradio_1578879077_f30ed303b2_7213034360 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
