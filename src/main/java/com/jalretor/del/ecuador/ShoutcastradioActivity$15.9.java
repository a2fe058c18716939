/*
 * Relays a track resolver's result for one captured audio item to the activity: success starts
 * playback of that item with the resolved track, and selected failures record a message on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
  implements TrackResolver.ResultListener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;

  ShoutcastradioActivity$15(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    this.activity.playResolvedTrack(this.item, paramResolvedTrack);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Any other error code is ignored, leaving the stored message unchanged.
    if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE))
      this.activity.trackErrorMessage = paramString;
  }
}
