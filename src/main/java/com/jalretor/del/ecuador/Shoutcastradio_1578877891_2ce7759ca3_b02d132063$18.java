/*
 * Handles a failed track-info lookup by removing the progress dialog and showing a long toast with
 * the unable_to_get_track_info message.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578877891_2ce7759ca3_b02d132063$18 implements Runnable {
  final Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner;

  Shoutcastradio_1578877891_2ce7759ca3_b02d132063$18(Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
