/*
 * Callback for resolving one audio item. A resolved track goes to the activity with that item for
 * playback. Only two error codes store their message in the activity.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$15(PlayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is ignored, so lastErrorMessage keeps whatever it held before.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastErrorMessage = message;
        }
    }
}
