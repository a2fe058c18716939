/*
 * Closes the "getting track info" progress dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable {
  final ShoutcastradioPlayerActivity activity;

  ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity outer) {
    activity = outer;
  }

  @Override
  public final void run() {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
