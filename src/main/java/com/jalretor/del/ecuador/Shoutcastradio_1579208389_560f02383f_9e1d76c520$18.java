/*
 * Runnable that closes the progress dialog and shows a long toast with the
 * unable_to_get_track_info text, using the owner as the toast's context.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1579208389_560f02383f_9e1d76c520$18
  implements Runnable
{
  final Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner;

  Shoutcastradio_1579208389_560f02383f_9e1d76c520$18(Shoutcastradio_1579208389_560f02383f_9e1d76c520 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // Dialog 3 is removed first.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
