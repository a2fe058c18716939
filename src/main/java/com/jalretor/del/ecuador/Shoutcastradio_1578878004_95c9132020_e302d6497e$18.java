/*
 * Closes the track info progress dialog and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578878004_95c9132020_e302d6497e$18
  implements Runnable
{
  final Shoutcastradio_1578878004_95c9132020_e302d6497e activity;

  Shoutcastradio_1578878004_95c9132020_e302d6497e$18(Shoutcastradio_1578878004_95c9132020_e302d6497e paramShoutcastradio)
  {
    this.activity = paramShoutcastradio;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // Dialog 3 is closed before the message appears.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
