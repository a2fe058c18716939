/*
 * Relays the outcome of resolving one AudioItem to the activity, passing a resolved track to
 * playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 activity;
    final AudioItem item;

    Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325$15(Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325 outer, AudioItem audioItem) {
        this.activity = outer;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE keep their message in lastError; other codes
        // are dropped.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastError = message;
        }
    }
}
