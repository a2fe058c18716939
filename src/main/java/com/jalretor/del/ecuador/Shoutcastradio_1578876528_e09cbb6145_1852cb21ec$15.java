/*
 * Receives the result of resolving one audio item's stream. A resolved track is handed to the
 * activity to play. An error message is kept only for the no-stream and unreadable codes, and
 * other codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$15 implements TrackResolver.ResultListener
{
  final Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity;
  final AudioItem item;
  
  Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$15(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
      activity.errorMessage = message;
    }
  }
  
  @Override
  public final void onResolved(ResolvedTrack track)
  {
    activity.playResolvedTrack(item, track);
  }
}
