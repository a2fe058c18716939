/*
 * Closes the track-info progress dialog and shows a long toast, leaving the activity's track
 * fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

    final class ShoutcastradioActivity$18 implements Runnable
    {
      ShoutcastradioActivity$18(ShoutcastradioActivity activity)
      {
        this.activity = activity;
      }
      
      @Override
      public final void run() {
        activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }

  final ShoutcastradioActivity activity;
    }
