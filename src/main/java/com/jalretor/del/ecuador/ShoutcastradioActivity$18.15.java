package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioActivity$18
  implements Runnable
{
  final ShoutcastradioActivity this$0;

  ShoutcastradioActivity$18(ShoutcastradioActivity activity)
  {
    this$0 = activity;
  }

  /**
   * Closes dialog 3 and shows a long toast that track info could not be loaded.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
