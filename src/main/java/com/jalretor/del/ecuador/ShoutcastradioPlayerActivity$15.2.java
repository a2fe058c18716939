package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$15 implements TrackResolver.ResultListener {
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$item;

  ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity outer, AudioItem item) {
    this$0 = outer;
    val$item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack track) {
    this$0.playResolvedTrack(val$item, track);
  }

  @Override
  public final void onError(String message, int code) {
    // Only codes -3 and -1 keep the message. Other codes are ignored.
    if ((code == -3) || (code == -1)) {
      this$0.lastErrorMessage = message;
    }
  }
}
