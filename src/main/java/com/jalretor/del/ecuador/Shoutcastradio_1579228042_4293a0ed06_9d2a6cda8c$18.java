/*
 * Closes the waiting dialog for track info and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$18 implements Runnable {
   final Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity;

   Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$18(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      // Unlike the other track-info paths, this one leaves the progress dialog and the update
      // state as they are.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
