/*
 * Listener that plays a resolved track for the audio item captured at creation, by handing both to
 * the owner. On error, it records the status message on the owner only for the no-stream and
 * unreadable kinds; any other error kind is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$15 implements TrackResolver.ResultListener {
  final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner;

  final AudioItem audioItem;

  Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$15(final Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 owner, final AudioItem audioItem) {
    this.owner = owner;
    this.audioItem = audioItem;
  }

  @Override
  public final void onResolved(ResolvedTrack track) {
    owner.playResolvedTrack(audioItem, track);
  }

  @Override
  public final void onError(String status, int resolvedTrackKind) {
    if ( (resolvedTrackKind == TrackResolver.ERROR_NO_STREAM) || (resolvedTrackKind == TrackResolver.ERROR_UNREADABLE) ) {
      owner.resolverMessage = status;
    }
  }
}
