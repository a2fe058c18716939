/*
 * Passes the resolved stream for the captured item to the activity for playback, and records the
 * error message only for the two listed error codes, ignoring any other code.
 */
package com.jalretor.del.ecuador;

final class RadioActivity$15 implements TrackResolver.ResultListener {
    final RadioActivity outer;
    final AudioItem item;

    RadioActivity$15(RadioActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.outer.lastErrorMessage = message;
        }
    }
}
