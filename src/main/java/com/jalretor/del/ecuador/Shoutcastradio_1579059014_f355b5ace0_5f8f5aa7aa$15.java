/*
 * Callback for resolving one track: a result is passed with the captured item to onTrackResolved
 * on the outer object, and an error message is kept in lastErrorMessage only for the no-stream and
 * unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa
            outer;
    final AudioItem item;

    Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa$15(
            Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack result) {
        outer.onTrackResolved(item, result);
    }

    @Override
    public final void onError(String msg, int errorCode) {
        // Any other error code is dropped and leaves lastErrorMessage as it was.
        if (errorCode == TrackResolver.ERROR_NO_STREAM ||
                errorCode == TrackResolver.ERROR_UNREADABLE) {
            outer.lastErrorMessage = msg;
        }
    }
}
