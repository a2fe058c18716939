/*
 * Hands a resolved track and its item to the activity's playResolvedTrack. On failure it keeps the
 * message only for the no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$15 implements TrackResolver.ResultListener {
    ShoutcastradioPlayerActivity$15(ShoutcastradioPlayerActivity owner, final AudioItem audioItem) {
        this.outer = owner;
        this.item = audioItem;
    }

    final ShoutcastradioPlayerActivity outer;
    final AudioItem item;

    @Override
    public final void onResolved(ResolvedTrack result) {
        outer.playResolvedTrack(item, result);
    }

    @Override
    public final void onError(String msg, int didLoadFromCache) {
        // Any other code is ignored, so resolverMessage keeps its earlier value.
        if (didLoadFromCache == TrackResolver.ERROR_NO_STREAM ||
            didLoadFromCache == TrackResolver.ERROR_UNREADABLE) {
            outer.resolverMessage = msg;
        }
    }
}
