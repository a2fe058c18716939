/*
 * Handles the result of resolving one audio item. On success it passes the item and its resolved
 * track to the owner's playResolvedTrack. On failure it keeps the message only for two error
 * codes.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener
{
    final AudioItem audioItem;
    
    final ShoutcastradioActivity owner;
    
    ShoutcastradioActivity$15(final ShoutcastradioActivity owner, final AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only these error codes keep their message.
        if (n == TrackResolver.ERROR_NO_STREAM || n == TrackResolver.ERROR_UNREADABLE) {
            // Any other code leaves the owner's earlier message unchanged.
            this.owner.trackErrorMessage = s;
        }
    }
    
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.owner.playResolvedTrack(this.audioItem, resolvedTrack);
    }
}
