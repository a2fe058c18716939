/*
 * Closes the track-info progress dialog and shows a long toast saying the info could not be
 * fetched; it neither opens the info dialog nor changes the info fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578891582_8659f5f16a_7f84c05930$18
  implements Runnable
{
  final Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer;
  
  Shoutcastradio_1578891582_8659f5f16a_7f84c05930$18(Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
