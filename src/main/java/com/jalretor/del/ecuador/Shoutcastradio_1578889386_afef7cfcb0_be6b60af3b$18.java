/*
 * Removes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$18 implements Runnable
{
  final Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b outer;
  Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$18(Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b paramMyPlaylistsUIFragment)
  { outer = paramMyPlaylistsUIFragment; }
  @Override
  public final void run()
  {
    outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    // Toast.makeText takes a Context, so outer must be one.
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
