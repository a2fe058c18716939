/*
 * Runnable that dismisses the progress dialog and shows the unable_to_get_track_info string as a
 * long toast, with mediaPlayer as the Context; trackInfoReady is left unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$18 implements Runnable {
    final Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer;

    Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$18(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run() {
        this.mediaPlayer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.mediaPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
