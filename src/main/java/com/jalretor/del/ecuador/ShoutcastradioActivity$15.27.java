/*
 * Callback for resolving one track on behalf of the activity and a captured audio item: a resolved
 * track goes to playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
  implements TrackResolver.ResultListener
{
  final ShoutcastradioActivity activity;
  final AudioItem item;
  
  ShoutcastradioActivity$15(ShoutcastradioActivity paramActivity, AudioItem paramAudioItem)
  {
    this.activity = paramActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only these two error codes record a message; other codes leave trackErrorMessage unchanged.
    if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE)) {
      activity.trackErrorMessage = paramString;
    }
  }
  
  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    activity.playResolvedTrack(item, paramResolvedTrack);
  }
}
