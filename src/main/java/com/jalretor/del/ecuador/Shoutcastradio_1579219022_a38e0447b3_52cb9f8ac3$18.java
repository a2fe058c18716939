/*
 * Runnable that closes the track-info progress dialog and shows the unable_to_get_track_info
 * string as a long toast; it leaves the owner's info fields unchanged.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$18 implements Runnable {
  final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner;

  Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$18(final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
