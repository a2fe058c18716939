/*
 * Runs when no track info could be obtained: it dismisses the getting-track-info dialog and shows
 * a long toast with the unable-to-get-track-info message, using the outer object as the toast's
 * context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

/**
 * Could not get any info, show toast with 'no info' message.
 */
final class Shoutcastradio_1579218339_da527485bd_984a6297a1$18 implements Runnable {
  final Shoutcastradio_1579218339_da527485bd_984a6297a1 outer;

  Shoutcastradio_1579218339_da527485bd_984a6297a1$18(Shoutcastradio_1579218339_da527485bd_984a6297a1 outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast toast = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
    toast.show();
  }
}
