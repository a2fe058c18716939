/*
 * Receives the outcome of resolving one AudioItem. A resolved track goes with the item to the
 * outer activity to play. An error message is kept in resolveError only for the no-stream and
 * unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891582_8659f5f16a_7f84c05930$15
  implements TrackResolver.ResultListener
{
  final Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer;
  final AudioItem item;
  
  Shoutcastradio_1578891582_8659f5f16a_7f84c05930$15(Shoutcastradio_1578891582_8659f5f16a_7f84c05930 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Other codes are dropped, leaving any earlier resolveError in place.
    if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
      this.outer.resolveError = message;
    }
  }
  
  @Override
  public final void onResolved(ResolvedTrack resolvedTrack)
  {
    this.outer.playResolvedTrack(this.item, resolvedTrack);
  }
}
