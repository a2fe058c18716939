/*
 * Closes the track-info progress dialog and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18 implements Runnable {

final Shoutcastradio_Player activity;

Shoutcastradio_Player$18(Shoutcastradio_Player shoutcastradioPlayer) {
   this.activity = shoutcastradioPlayer;
}

@Override
public final void run() {
   this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
   Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
