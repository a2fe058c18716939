/*
 * Receives the result of resolving one audio item's track. A resolved track goes to the activity's
 * showTrackInfo together with that item; on error, only the no-stream and unreadable codes store
 * their message in resolveMessage, and other codes are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890518_95e476aacd_784a11c6de$15 implements TrackResolver.ResultListener {

  Shoutcastradio_1578890518_95e476aacd_784a11c6de$15(Shoutcastradio_1578890518_95e476aacd_784a11c6de activity, AudioItem audioitem) {
    super();
    this.activity = activity;
    this.item = audioitem;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedtrack) {
    activity.showTrackInfo(item, resolvedtrack);
  }

  @Override
  public final void onError(String s, int i) {
    if(i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
      activity.resolveMessage = s;
  }

  final Shoutcastradio_1578890518_95e476aacd_784a11c6de activity;
  final AudioItem item;
}
