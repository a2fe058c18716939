/*
 * Passes a resolved track for the given item to the activity for playback, and on failure stores
 * the error message in the activity.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving the track of an audio item.
 */
final class Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity;
    final AudioItem item;

    Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$15(
            final Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String errorMsg, int errorCode) {
        // Only the no-stream and unreadable errors record their message; other codes are dropped,
        // and nothing is played.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolveErrorMessage = errorMsg;
        }
    }
}
