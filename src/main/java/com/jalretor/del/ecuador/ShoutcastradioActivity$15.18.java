/*
 * Listener that passes a resolved track and its AudioItem back to the activity. For the no-stream
 * and unreadable error codes it also stores the message on the activity; every other error code is
 * ignored.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity,
                              AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.onTrackResolved(item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.trackErrorMessage = message;
        }
    }
}
