/*
 * Runnable for a failed track info lookup: it closes the progress dialog and shows a long toast.
 * It changes none of the activity's fields.
 */
package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18
  implements Runnable
{
  final ShoutcastradioActivity outer;

  ShoutcastradioActivity$18(ShoutcastradioActivity paramShoutcastradioActivity)
  {
    this.outer = paramShoutcastradioActivity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(StationActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
