/*
 * Closes the track-info progress dialog and shows a long toast saying that the track info could
 * not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$18
  implements Runnable
{
  final Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity;
  
  Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$18(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
