package com.jalretor.del.ecuador;

/**
 * Passes a resolved track for the captured item back to the activity.
 */
final class TrackResolverListener implements TrackResolver.ResultListener
{
  final ShoutcastradioPlayerActivity this$0;
  final AudioItem val$a;

  TrackResolverListener(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this$0.playResolvedTrack(val$a, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 update the status message, and all other codes are ignored.
    if ((code == -3) || (code == -1))
    {
      this$0.statusMessage = message;
    }
  }
}
