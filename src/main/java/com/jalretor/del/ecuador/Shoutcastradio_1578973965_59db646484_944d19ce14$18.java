/*
 * Runs when track info cannot be fetched. It closes the progress dialog and shows a long toast
 * with the unable_to_get_track_info message.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578973965_59db646484_944d19ce14$18 implements Runnable
{
  
  final Shoutcastradio_1578973965_59db646484_944d19ce14 activity;
  
  Shoutcastradio_1578973965_59db646484_944d19ce14$18(final Shoutcastradio_1578973965_59db646484_944d19ce14 activity)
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
