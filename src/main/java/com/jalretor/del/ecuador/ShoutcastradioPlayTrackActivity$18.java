package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayTrackActivity$18 implements Runnable { final ShoutcastradioPlayTrackActivity this$0;
  
  ShoutcastradioPlayTrackActivity$18(ShoutcastradioPlayTrackActivity activity) { this.this$0 = activity; }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
