/*
 * Receives the outcome of resolving one audio item's stream: a resolved track is handed to the
 * activity for playback, and only some error messages are kept.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String errorString, int responseCode) {
        // Only the no-stream and unreadable codes store their message in lastResolveError. Any
        // other code is dropped and leaves the earlier value in place.
        if (responseCode == TrackResolver.ERROR_NO_STREAM || responseCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastResolveError = errorString;
        }
    }
}
