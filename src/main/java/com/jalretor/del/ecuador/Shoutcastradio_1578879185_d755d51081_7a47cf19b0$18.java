/*
 * Reports a failed track-info lookup: it closes the waiting dialog and shows a long toast with the
 * unable_to_get_track_info string, leaving the activity's info fields and trackInfoShown
 * unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578879185_d755d51081_7a47cf19b0$18 implements Runnable
{
  final com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity;
  
  Shoutcastradio_1578879185_d755d51081_7a47cf19b0$18(com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
