/*
 * Receives the outcome of resolving one AudioItem for the owning screen: a resolved track is
 * handed back with that item for playback, and only two error codes leave a message on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579212119_dc7d05050d_f875e85634$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner;
    final AudioItem item;

    Shoutcastradio_1579212119_dc7d05050d_f875e85634$15(Shoutcastradio_1579212119_dc7d05050d_f875e85634 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        owner.playResolvedTrack(item, resolvedTrack);
    }

    /**
     * Only ERROR_NO_STREAM and ERROR_UNREADABLE store errorMsg in lastErrorMessage; any other code
     * is dropped and the earlier message stays.
     */
    @Override
    public final void onError(String errorMsg, int errorCode) {
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
            owner.lastErrorMessage = errorMsg;
        }
    }
}
