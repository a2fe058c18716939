/*
 * Resolver callback tied to one activity and one audio item. On success it passes the resolved
 * track with that item to playResolvedTrack. On error it stores the message on the activity only
 * for ERROR_NO_STREAM and ERROR_UNREADABLE; every other error code is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b$15(final Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(final String s, final int n) {
        if (n == TrackResolver.ERROR_NO_STREAM || n == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolverErrorMessage = s;
        }
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.audioItem, resolvedTrack);
    }
}
