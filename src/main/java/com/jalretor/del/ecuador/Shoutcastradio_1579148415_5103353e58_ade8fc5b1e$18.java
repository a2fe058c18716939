/*
 * Runs when track info cannot be obtained: it removes the progress dialog and shows a long toast,
 * leaving the activity's track fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$18 implements Runnable {
       final Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity;

       Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$18(Shoutcastradio_1579148415_5103353e58_ade8fc5b1e activity) {
           this.activity = activity;
       }

       @Override
       public final void run() {
           this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
           // Dialog 3 is dismissed first so the toast is not
           // hidden behind it.
           Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
       }
   }
