/*
 * Passes a resolver's result for one captured audio item on to its owner's handleTrackResult.
 */
package com.jalretor.del.ecuador;

final class ResolverResultListener implements TrackResolver.ResultListener {
    final Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner;
    final AudioItem item;

    ResolverResultListener(Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack trackResult) {
        this.owner.handleTrackResult(this.item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two error codes store the message in the owner's lastResolverMessage; any
        // other code is dropped.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.owner.lastResolverMessage = message;
        }
    }
}
