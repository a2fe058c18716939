/*
 * Receives the result of resolving an audio item's track. A resolved track goes, with its item, to
 * the outer object's playResolvedTrack; an error only records its message for the outer object.
 */
package com.jalretor.del.ecuador;

/**
 * Callback for resolved track information
 */
final class Shoutcastradio_1579218339_da527485bd_984a6297a1$15 implements TrackResolver.ResultListener {
  final Shoutcastradio_1579218339_da527485bd_984a6297a1 outer;
  final AudioItem item;

  Shoutcastradio_1579218339_da527485bd_984a6297a1$15(Shoutcastradio_1579218339_da527485bd_984a6297a1 outer, AudioItem item) {
    this.outer = outer; this.item = item;
  }

  @Override
  public
  void onResolved(ResolvedTrack resolvedTrack) {
    outer.playResolvedTrack(item, resolvedTrack);
  }

  @Override
  public
  void onError(String message, int type) {
    // Only the no-stream and unreadable error types are kept in trackErrorMessage; any other type
    // is ignored and leaves the previous message in place.
    if (type == TrackResolver.ERROR_NO_STREAM || type == TrackResolver.ERROR_UNREADABLE) {
      outer.trackErrorMessage = message;
    }
  }
}
