/*
 * Handles the result of a TrackResolver lookup for one AudioItem. A resolved track is played
 * through the activity together with that item, and only two error codes record their message.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity outer;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is dropped, and lastError keeps its earlier value.
        if(code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.outer.lastError = message;
        }
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.item, track);
    }
}
