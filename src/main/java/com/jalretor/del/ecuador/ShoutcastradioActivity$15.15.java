package com.jalretor.del.ecuador;

/**
 * Receives resolver messages and the resolved track for val$a.
 */
final class ShoutcastradioActivity$15
  implements TrackResolver.Listener
{
  final ShoutcastradioActivity this$0;
  final AudioItem val$a;

  ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }

  @Override
  public final void onMessage(String message, int code)
  {
    // Only codes -3 and -1 keep the message in resolverMessage. Other codes are dropped.
    if (code == -3 || code == -1)
    {
      this$0.resolverMessage = message;
    }
  }

  @Override
  public final void onTrackResolved(ResolvedTrack resolvedTrack)
  {
    this$0.playResolvedTrack(val$a, resolvedTrack);
  }
}
