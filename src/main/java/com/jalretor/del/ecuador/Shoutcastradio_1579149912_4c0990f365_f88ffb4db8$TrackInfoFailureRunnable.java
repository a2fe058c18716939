/*
 * When a track info lookup fails, removes the lookup progress dialog and shows a long toast with
 * the unable-to-get-track-info text; unlike the success path, it stops no lookup and opens no info
 * dialog.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoFailureRunnable
  implements Runnable
{
  final Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 activity;
  
  Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoFailureRunnable(Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 paramRadios)
  {
    this.activity = paramRadios;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
