package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$18 implements Runnable {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f this$0;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$18(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
