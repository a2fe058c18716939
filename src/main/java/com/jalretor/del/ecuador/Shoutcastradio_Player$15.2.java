/*
 * Hands the result of resolving one AudioItem back to the owning player: a resolved track goes to
 * playResolvedTrack, and a no-stream or unreadable error stores the failed query in
 * lastFailedQuery.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15 implements ResolverService.ResultListener {
  final AudioItem item;
  final Shoutcastradio_Player owner;

  Shoutcastradio_Player$15(Shoutcastradio_Player owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResolved(ResolvedTrack track) {
    owner.playResolvedTrack(item, track);
  }

  @Override
  public final void onError(String query, int errorCode) {
    // Remember the query for these two error codes.
    if (errorCode == TrackResolver.ERROR_NO_STREAM ||
        errorCode == TrackResolver.ERROR_UNREADABLE) {
      owner.lastFailedQuery = query;
    }
  }
}
