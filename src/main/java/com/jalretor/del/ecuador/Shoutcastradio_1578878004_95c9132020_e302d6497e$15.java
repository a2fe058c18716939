/*
 * Receives the outcome of resolving one audio item: a resolved track is handed to the activity to
 * play with that item, and an error only records its message on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878004_95c9132020_e302d6497e$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1578878004_95c9132020_e302d6497e activity;
  final AudioItem item;

  Shoutcastradio_1578878004_95c9132020_e302d6497e$15(Shoutcastradio_1578878004_95c9132020_e302d6497e paramShoutcastradio, AudioItem paramAudioItem)
  {
    this.activity = paramShoutcastradio;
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
    // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message; any other error code is
    // ignored.
    if ((paramInt == TrackResolver.ERROR_NO_STREAM) || (paramInt == TrackResolver.ERROR_UNREADABLE)) {
      this.activity.trackErrorMessage = paramString;
    }
  }
}
