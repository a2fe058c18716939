/*
 * Forwards one TrackResolver result to the activity this listener was built with, pairing it with
 * the AudioItem fixed at construction so the activity knows which item the result is for.
 */
package com.jalretor.del.ecuador;

/**
 * Hands the resolved track for one AudioItem to playResolvedTrack. Errors only record their message.
 */
final class TrackLoadListener implements TrackResolver.ResultListener {
    final AudioItem item;
    final com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 activity;

    TrackLoadListener(com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3 shoutcastradio_1578950087_c940786c48_c2f55866b3, AudioItem audioItem) {
        this.activity = shoutcastradio_1578950087_c940786c48_c2f55866b3;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message; any other code is ignored
        // and leaves trackInfoError unchanged.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.trackInfoError = message;
        }
    }
}
