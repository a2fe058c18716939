package com.jalretor.del.ecuador;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
  final ShoutcastradioPlayerActivity this$0;

  TrackInfoErrorRunnable(ShoutcastradioPlayerActivity activity)
  {
    this$0 = activity;
  }

  /**
   * Removes dialog 3 and shows a long toast in place of the track info.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
