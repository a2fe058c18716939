/*
 * Passes the result of resolving one audio item to the player activity. A resolved track is played
 * with the captured item, and an error is acted on only for two resolver codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {

    final AudioItem item; 
    final PlayerActivity activity; 

    PlayerActivity$15(PlayerActivity activity, AudioItem audioitem) {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack)
    {
        activity.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Other error codes are dropped, and statusMessage keeps its previous value.
        if(i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
            activity.statusMessage = s;
    }
}
