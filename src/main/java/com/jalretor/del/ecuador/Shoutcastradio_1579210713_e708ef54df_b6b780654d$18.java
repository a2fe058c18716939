/*
 * Closes the track-info progress dialog and shows a long toast saying that the track info could
 * not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579210713_e708ef54df_b6b780654d$18 implements Runnable {
    final Shoutcastradio_1579210713_e708ef54df_b6b780654d activity;

    Shoutcastradio_1579210713_e708ef54df_b6b780654d$18(Shoutcastradio_1579210713_e708ef54df_b6b780654d paramShoutcastradio_1579210713_e708ef54df_b6b780654d) {
        this.activity = paramShoutcastradio_1579210713_e708ef54df_b6b780654d;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
