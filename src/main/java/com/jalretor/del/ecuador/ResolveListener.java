/*
 * Forwards the outcome of resolving an audio item to the owner: a resolved track goes, together
 * with the stored item, to playResolvedTrack, while errors are filtered.
 */
package com.jalretor.del.ecuador;

final class ResolveListener implements TrackResolver.ResultListener {
    final Shoutcastradio_1578971783_344ddd7cc7_9631337692 owner;
    final AudioItem item;

    ResolveListener(Shoutcastradio_1578971783_344ddd7cc7_9631337692 target, AudioItem audioItem) {
        this.owner = target;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        owner.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two codes record the message on the owner; any other error code is dropped
        // silently.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            owner.lastErrorMessage = message;
        }
    }
}
