/*
 * Result listener for resolving one AudioItem. A resolved track is handed, with that item, to the
 * owner's onTrackResolved, and an error may record its message on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$15 implements TrackResolver.ResultListener
{
    final AudioItem item;
    final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a owner;
    
    Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$15(final Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a ctx, final AudioItem i) {
        this.owner = ctx;
        this.item = i;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack track) {
        this.owner.onTrackResolved(this.item, track);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only these two codes store the message; any other code leaves lastErrorMessage
        // unchanged.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.owner.lastErrorMessage = message;
        }
    }
}
