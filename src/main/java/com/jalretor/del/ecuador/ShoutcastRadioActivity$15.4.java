/*
 * Listener for TrackResolver's result for one AudioItem: a resolved track goes to the activity for
 * playback, while some errors store their message on the activity.
 */
package com.jalretor.del.ecuador;

final class ShoutcastRadioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastRadioActivity activity;
    final AudioItem item;

    ShoutcastRadioActivity$15(ShoutcastRadioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        // Only these two error codes record the message; any other code leaves resolveErrorMessage
        // unchanged.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolveErrorMessage = message;
        }
    }
}
