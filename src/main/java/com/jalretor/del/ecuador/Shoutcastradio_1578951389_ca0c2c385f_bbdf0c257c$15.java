/*
 * Result listener for one track resolution: a resolved track for the captured AudioItem is handed
 * to the activity's playResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c outer;
  final AudioItem audioItem;

  Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c$15(Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c activity, AudioItem item)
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
     // Only these two error codes store the message; any other code leaves resolveErrorMessage as
     // it was.
     if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE))
        outer.resolveErrorMessage = message;
  }
}
