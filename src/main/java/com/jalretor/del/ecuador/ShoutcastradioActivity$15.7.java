/*
 * Receives the outcome of resolving the track behind one audio item: a resolved track goes to the
 * activity's playResolvedTrack together with that item, while an error message is kept only for
 * the two listed codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
  implements TrackResolver.ResultListener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$15(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity; this.item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    this.activity.playResolvedTrack(this.item, paramResolvedTrack);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other error code leaves lastResolveError untouched, so a message from an earlier resolve
    // may still be there.
    if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE))
      this.activity.lastResolveError = paramString;
  }
}
