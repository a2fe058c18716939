/*
 * Passes a TrackResolver's results back to the activity for one captured item: the resolved track
 * goes to playResolvedTrack, and some error messages are kept on the activity.
 */
package com.jalretor.del.ecuador;

/**
 * Receives resolver messages and the resolved track for item.
 */
final class ShoutcastradioActivity$15
  implements TrackResolver.Listener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMessage(String message, int code)
  {
    // Only the no-stream and unreadable codes are stored; messages with any other code are
    // dropped.
    if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE)
    {
      activity.resolverMessage = message;
    }
  }

  @Override
  public final void onTrackResolved(ResolvedTrack resolvedTrack)
  {
    activity.playResolvedTrack(item, resolvedTrack);
  }
}
