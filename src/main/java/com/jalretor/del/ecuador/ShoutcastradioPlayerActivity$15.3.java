/*
 * Holds one AudioItem for a track resolution request and routes the outcome back to the player
 * activity: a resolved track goes to playResolvedTrack with that same item, while an error can
 * only store its message.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioPlayerActivity$15 implements TrackResolver.ResultListener
{
    final ShoutcastradioPlayerActivity outer;
    final AudioItem audioItem;
    
    ShoutcastradioPlayerActivity$15(final ShoutcastradioPlayerActivity activity, final AudioItem audioItem) {
        outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        outer.playResolvedTrack(audioItem, resolvedTrack);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep their message
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            // Any other code leaves resolveErrorMessage as it was, so an earlier message can
            // remain.
            outer.resolveErrorMessage = message;
        }
    }
}
