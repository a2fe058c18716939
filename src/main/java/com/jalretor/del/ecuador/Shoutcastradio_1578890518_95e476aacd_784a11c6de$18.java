/*
 * Closes the waiting dialog and shows a long toast saying track info could not be fetched; no
 * dialog fields or loaded flag are touched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$18 implements Runnable {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$18(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
        .show();
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de activity;
}
