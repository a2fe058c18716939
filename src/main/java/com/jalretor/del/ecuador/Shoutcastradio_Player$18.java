/*
 * Closes the track info progress dialog and tells the user, with a long toast, that track info
 * could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18
  implements Runnable
{
  final Shoutcastradio_Player activity;
  
  Shoutcastradio_Player$18(Shoutcastradio_Player activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // Dialog 3 is removed before the toast is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
