/*
 * Receives the outcome of resolving one audio item's stream for the outer activity, which gets the
 * item at construction. A resolved track is passed with that item to playResolvedTrack, while
 * errors at most record their message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579209471_2aa6cd3758_69393efa36$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579209471_2aa6cd3758_69393efa36 outer;
    final AudioItem audioItem;

    Shoutcastradio_1579209471_2aa6cd3758_69393efa36$15(Shoutcastradio_1579209471_2aa6cd3758_69393efa36 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only the no-stream and unreadable codes store the message in lastErrorMessage.
        // Cancellation and any other code are ignored.
        switch (errorCode) {
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                this.outer.lastErrorMessage = message;
                return;
            case TrackResolver.ERROR_CANCELLED:
            default:
        }
    }
}
