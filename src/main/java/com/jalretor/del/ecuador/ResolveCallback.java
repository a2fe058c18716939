/*
 * Forwards TrackResolver results to the owning activity, pairing each resolved track with the
 * AudioItem given at construction; errors only store a message on the owner, and only for two
 * codes.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving the track of an {@link AudioItem}.
 */
final class ResolveCallback implements TrackResolver.ResultListener {

    private final AudioItem audioItem;

    final ShoutcastradioActivity owner;

    ResolveCallback(
            final ShoutcastradioActivity owner, final com.jalretor.del.ecuador.AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolved) {
        owner.onTrackResolved(audioItem, resolved);
    }

    @Override
    public final void onError(final String errorMsg, final int errorCode) {
        // Other error codes are ignored, leaving the owner's resolveErrorMessage unchanged.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
            owner.resolveErrorMessage = errorMsg;
        }
    }

}
