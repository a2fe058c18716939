/*
 * Runnable for a failed track-info lookup: it dismisses the progress dialog and shows a long
 * toast, leaving trackInfo fields and trackInfoReady untouched.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayTrackActivity$18 implements Runnable { final ShoutcastradioPlayTrackActivity outer;
  
  ShoutcastradioPlayTrackActivity$18(ShoutcastradioPlayTrackActivity activity) { this.outer = activity; }
  
  @Override
  public final void run() {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
