/*
 * Receives the result of resolving an audio item's track for the player, and hands a resolved
 * track together with its item to playResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_Player$15 implements TrackResolver.ResultListener{

    final Shoutcastradio_Player activity;
    final AudioItem audioItem;

    Shoutcastradio_Player$15(final Shoutcastradio_Player activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        activity.playResolvedTrack(audioItem, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE store the message on the player; other error
        // codes are ignored here.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            activity.resolveErrorMessage = message;
        }
    }
}
