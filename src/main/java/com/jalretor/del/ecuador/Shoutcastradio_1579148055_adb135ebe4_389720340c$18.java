/*
 * Runnable that closes the track-info progress dialog and shows a long toast saying track info
 * could not be fetched; it leaves the activity's track-info fields untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579148055_adb135ebe4_389720340c$18
  implements Runnable
{
  final Shoutcastradio_1579148055_adb135ebe4_389720340c activity;

  Shoutcastradio_1579148055_adb135ebe4_389720340c$18(Shoutcastradio_1579148055_adb135ebe4_389720340c activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
