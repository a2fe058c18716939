/*
 * Runnable that removes the activity's getting-track-info dialog and then shows a long toast with
 * the unable-to-get-track-info message.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$18 implements Runnable {
   final Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity;

   Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$18(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      // Dialog 3 is closed first.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
