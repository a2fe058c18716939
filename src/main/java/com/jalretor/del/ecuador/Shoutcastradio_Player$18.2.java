/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18 implements Runnable {
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$18(Shoutcastradio_Player owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
