/*
 * Receives the outcome of resolving one audio item: a resolved track goes to the activity for
 * playback, and only the no-stream and unreadable errors store their message as status text.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_Player activity;
  final AudioItem audioItem;
  
  Shoutcastradio_Player$15(Shoutcastradio_Player activity, AudioItem item)
  {
    this.activity = activity;
    audioItem = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
      activity.statusMessage = message;
    }
  }
  
  @Override
  public final void onResolved(ResolvedTrack track)
  {
    activity.playResolvedTrack(audioItem, track);
  }
}
