/*
 * Runnable that closes the track-info progress dialog on the outer activity and shows a long toast
 * with R.string.unable_to_get_track_info.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578583163_9621385725_9b3b009be0$18 implements Runnable {
    private final Shoutcastradio_1578583163_9621385725_9b3b009be0 outer;

    Shoutcastradio_1578583163_9621385725_9b3b009be0$18(Shoutcastradio_1578583163_9621385725_9b3b009be0 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
