/*
 * Adapts a TrackResolver result for one AudioItem. A resolved track is handed to the activity
 * together with that item. Errors only record their message.
 */
package com.jalretor.del.ecuador;

final class MediaPlaybackActivity$15 implements TrackResolver.ResultListener {
    final MediaPlaybackActivity activity;
    final AudioItem item;

    MediaPlaybackActivity$15(MediaPlaybackActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        this.activity.playResolvedTrack(this.item, track);
    }
    
    @Override
    public final void onError(String message, int code) {
        // Only these two error codes store the message in resolveErrorMessage. Any other code is
        // dropped without effect.
        if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
            this.activity.resolveErrorMessage = message;
        }
    }
}
