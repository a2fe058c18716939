/*
 * Forwards the outcome of resolving one AudioItem to the owning activity. A resolved track goes
 * straight to playResolvedTrack with the item captured at construction.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of resolving a track.
 */
final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener
{
    private final ShoutcastradioActivity activity;
    
    private final AudioItem item;
    
    ShoutcastradioActivity$15(final ShoutcastradioActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack track) {
        this.activity.playResolvedTrack(this.item, track);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only these two error codes store the message on the activity. Any other code drops it,
        // and nothing is played.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolveErrorMessage = message;
        }
    }
}
