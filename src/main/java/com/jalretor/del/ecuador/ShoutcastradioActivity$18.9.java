/*
 * Runnable that closes the getting-track-info dialog and shows a long toast saying the track info
 * could not be fetched; it leaves every track field as it was.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18
  implements Runnable
{
  final ShoutcastradioActivity activity;

  ShoutcastradioActivity$18(ShoutcastradioActivity paramShoutcastradioActivity)
  {
    this.activity = paramShoutcastradioActivity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
