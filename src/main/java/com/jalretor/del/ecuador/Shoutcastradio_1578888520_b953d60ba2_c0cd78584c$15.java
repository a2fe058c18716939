/*
 * Listener that passes a resolved track, together with the AudioItem captured at construction, to
 * the activity's onTrackResolved.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$15 implements TrackResolver.ResultListener {
  final Shoutcastradio_1578888520_b953d60ba2_c0cd78584c outer;
  final AudioItem item;

  Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$15(Shoutcastradio_1578888520_b953d60ba2_c0cd78584c activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack track) {
    this.outer.onTrackResolved(this.item, track);
  }
  
  @Override
  public final void onError(String message, int code) {
    // Only these two codes store the message in errorMessage; any other error code is ignored.
    if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
      this.outer.errorMessage = message;
    }
  }
}
