/*
 * Failure path of the track-info lookup, run as a Runnable: it dismisses the progress dialog and
 * shows a long toast saying the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$18
  implements Runnable
{
  final Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 activity;

  Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$18(Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 paramShoutcastradio)
  {
    activity = paramShoutcastradio;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // Dialog 3 is removed before the toast is shown.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
