/*
 * Passes a resolved track for its audio item to the activity for playback; on error, it keeps the
 * message only for two resolver error codes.
 */
package com.jalretor.del.ecuador;

final class TrackResolverListener implements TrackResolver.ResultListener
{
  final ShoutcastradioPlayerActivity outer;
  final AudioItem audioItem;

  TrackResolverListener(ShoutcastradioPlayerActivity activity, AudioItem item)
  {
    outer = activity;
    audioItem = item;
  }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    outer.playResolvedTrack(audioItem, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Any other code leaves statusMessage unchanged.
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE))
    {
      outer.statusMessage = message;
    }
  }
}
