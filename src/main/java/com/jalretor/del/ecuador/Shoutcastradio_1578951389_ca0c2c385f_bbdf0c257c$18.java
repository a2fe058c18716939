/*
 * Runnable that ends a track-info lookup by closing the progress dialog and showing a long toast
 * that track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$18
  implements Runnable
{
  final Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c outer;

  Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$18(Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c activity)
  {
     outer = activity;
  }

  @Override
  public final void run()
  {
     // Closes dialog 3 without opening dialog 2.
     outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
     // The activity is the toast's context.
     Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
