/*
 * Passes a TrackResolver's results on to the activity: a resolved track is handed with its
 * AudioItem to onTrackResolved, while an error only records its message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579148167_3570f189c0_c48b96681c$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1579148167_3570f189c0_c48b96681c activity;

    Shoutcastradio_1579148167_3570f189c0_c48b96681c$15(Shoutcastradio_1579148167_3570f189c0_c48b96681c shoutcastradio_1579148167_3570f189c0_c48b96681c, AudioItem audioItem) {
        this.activity = shoutcastradio_1579148167_3570f189c0_c48b96681c;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.onTrackResolved(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int errorType) {
        // Only these two error types store the message; any other is dropped with no change to the
        // activity.
        if ((errorType == TrackResolver.ERROR_NO_STREAM) || (errorType == TrackResolver.ERROR_UNREADABLE))
            this.activity.lastErrorMessage = message;
    }
}
