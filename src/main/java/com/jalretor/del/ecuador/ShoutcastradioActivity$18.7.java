/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18
  implements Runnable
{
  final ShoutcastradioActivity activity;

  ShoutcastradioActivity$18(ShoutcastradioActivity paramActivity)
  {
    this.activity = paramActivity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
