package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$18 implements Runnable {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$18(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d this$0) {
        this.this$0 = this$0;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d this$0;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
