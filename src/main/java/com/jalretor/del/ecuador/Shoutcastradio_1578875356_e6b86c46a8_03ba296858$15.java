/*
 * Receives the result of a TrackResolver request for one AudioItem. A resolved track goes to the
 * owner's playResolvedTrack together with that item, and an ERROR_NO_STREAM or ERROR_UNREADABLE
 * message is stored in resolveErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875356_e6b86c46a8_03ba296858$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner;

    final AudioItem item;

    Shoutcastradio_1578875356_e6b86c46a8_03ba296858$15(Shoutcastradio_1578875356_e6b86c46a8_03ba296858 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.owner.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code changes nothing on the owner and starts no playback.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.owner.resolveErrorMessage = message;
        }
    }
}
