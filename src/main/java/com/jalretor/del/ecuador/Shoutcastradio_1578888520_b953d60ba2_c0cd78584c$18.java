/*
 * Runnable that closes the "getting track info" dialog and shows a long toast saying the track
 * info could not be obtained.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$18 implements Runnable {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$18(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // The dialog with id 3 is removed first.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
