/*
 * Receives the result of resolving the captured AudioItem: a resolved track is handed to the
 * owner's playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578877891_2ce7759ca3_b02d132063$15 implements TrackResolver.ResultListener {
  final Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner;
  final AudioItem item;

  Shoutcastradio_1578877891_2ce7759ca3_b02d132063$15(Shoutcastradio_1578877891_2ce7759ca3_b02d132063 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack resolvedTrack) {
    this.owner.playResolvedTrack(this.item, resolvedTrack);
  }

  @Override
  public final void onError(String message, int code) {
    // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message in resolveError; any other code
    // is ignored.
    switch (code) {
      case TrackResolver.ERROR_NO_STREAM:
      case TrackResolver.ERROR_UNREADABLE:
        this.owner.resolveError = message;
        break;
    }
  }
}
