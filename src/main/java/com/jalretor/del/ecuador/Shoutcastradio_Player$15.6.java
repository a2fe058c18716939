/*
 * Passes a resolved track for one audio item back to the player. On error it records the message
 * only for the resolver's no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_Player activity;

    Shoutcastradio_Player$15(Shoutcastradio_Player activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.onTrackResolved(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is ignored, so statusMessage keeps its earlier value.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.statusMessage = message;
        }
    }
}
