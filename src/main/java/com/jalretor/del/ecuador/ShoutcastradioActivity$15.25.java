/*
 * Listener for resolving one AudioItem's track: a resolved track is passed with its item to the
 * activity's playResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$15(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only these two codes store the message; any other error code leaves errorMessage as it
        // was.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.errorMessage = message;
        }
    }
}
