/*
 * Relays a track-resolution result to its ShoutcastradioActivity: a resolved track is played for
 * the stored audio item, and an error message is kept only for two codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override public final void onResolved(ResolvedTrack track) {
        this.activity.playResolvedTrack(this.audioItem, track);
    }

    @Override public final void onError(String message, int code) {
        // Any other error code leaves lastErrorMessage unchanged.
        if(code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastErrorMessage = message;
        }
    }
}
