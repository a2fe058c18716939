/*
 * Handles the result of resolving an audio item's track. On success it passes the item and the
 * resolved track to the activity to play. On error it stores the message only for the no-stream
 * and unreadable codes; any other code is ignored.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener
{
    final /* synthetic */ PlayerActivity outer;
    final /* synthetic */ AudioItem audioItem;
    
    PlayerActivity$15(final PlayerActivity outer, final AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.outer.trackStatusMessage = message;
        }
    }
}
