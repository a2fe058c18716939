package com.jalretor.del.ecuador;

import android.widget.Toast;

final class Shoutcastradio_Player$18
  implements Runnable
{
  final Shoutcastradio_Player this$0;
  
  Shoutcastradio_Player$18(Shoutcastradio_Player activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the toast is shown.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
