/*
 * Passes a track resolver's outcome for one audio item back to the host activity. Success starts
 * playback of the resolved track, while an error is kept only for two specific codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity host;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
        this.host = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.host.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two codes store their message in resolveErrorMessage; any other code leaves
        // that field's earlier value in place.
        if(code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.host.resolveErrorMessage = message;
        }

    }
}
