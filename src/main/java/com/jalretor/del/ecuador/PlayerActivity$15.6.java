/*
 * Passes the result of resolving one AudioItem back to the PlayerActivity that started it. A
 * resolved track goes to playResolvedTrack together with the captured item; an error stores its
 * message only for two result codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$15(final PlayerActivity playerActivity, final AudioItem audioItem) {
        activity = playerActivity;
        item = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        activity.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(final String s, final int n) {
        // only these result codes keep the message
        if (n == TrackResolver.ERROR_NO_STREAM || n == TrackResolver.ERROR_UNREADABLE) {
            // Any other code leaves resolveErrorMessage as it was, so an earlier message can
            // remain.
            activity.resolveErrorMessage = s;
        }
    }
}
