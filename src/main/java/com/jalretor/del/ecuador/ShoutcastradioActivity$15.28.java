/*
 * Receives the outcome of resolving one audio item and passes a resolved track, with that item, to
 * the activity for playback.
 */
package com.jalretor.del.ecuador;

import com.jalretor.del.ecuador.TrackResolver.ResultListener;

final class ShoutcastradioActivity$15 implements ResultListener {

    final ShoutcastradioActivity activity;
    final AudioItem audioItem;

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
    	
        activity.playResolvedTrack(audioItem, resolvedtrack);
        
    }

    @Override
    public final void onError(String s, int i) {
    	
        // Only these two error codes store the message; any other code leaves lastStatusMessage
        // unchanged.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
            activity.lastStatusMessage = s;
        
    }

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem) {
    	
        this.activity = activity;
        audioItem = audioitem;
        
    }
}
