package com.jalretor.del.ecuador;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable {
  final ShoutcastradioPlayerActivity this$0;

  ShoutcastradioPlayerActivity$18(ShoutcastradioPlayerActivity outer) {
    this$0 = outer;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
