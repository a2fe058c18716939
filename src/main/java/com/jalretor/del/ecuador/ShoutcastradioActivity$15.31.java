/*
 * Passes the outcome of resolving one audio item back to the activity: a resolved track is played
 * together with that item, and an error only records its message for two specific error codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {

    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity outer,
            AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        outer.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored, and resolveErrorMessage keeps whatever value it had.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            outer.resolveErrorMessage = message;
        }
    }
}
