/*
 * Hands a track resolution result back to the activity. A resolved track is played for the
 * captured audio item. Of the errors, only the no-stream and unreadable codes store their message
 * in the activity's errorMessage, and any other code is dropped.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15
  implements TrackResolver.ResultListener
{
  final ShoutcastradioActivity outer;
  final AudioItem item;

  ShoutcastradioActivity$15(ShoutcastradioActivity paramShoutcastradioActivity, AudioItem paramAudioItem)
  {
    this.outer = paramShoutcastradioActivity;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResolved(ResolvedTrack paramResolvedTrack)
  {
    this.outer.playResolvedTrack(this.item, paramResolvedTrack);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if (paramInt == TrackResolver.ERROR_NO_STREAM || paramInt == TrackResolver.ERROR_UNREADABLE) {
      this.outer.errorMessage = paramString;
    }
  }
}
