/*
 * Closes the getting-track-info dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578973249_95f074afec_aa6e4e7420$18 implements Runnable {
   
   Shoutcastradio_1578973249_95f074afec_aa6e4e7420$18(Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity) {
      
      this.activity = activity;
   }

   @Override
   public final void run() {
      
      this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
      // The toast uses the activity as its context and needs no other state from it.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }

   
   final Shoutcastradio_1578973249_95f074afec_aa6e4e7420 activity;
}
