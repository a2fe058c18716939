/*
 * Forwards a track lookup result for one audio item back to the activity. A success starts
 * playback of the resolved track, and an error may record its message.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener
{
    final ShoutcastradioActivity outer;
    final AudioItem item;
    
    ShoutcastradioActivity$15(ShoutcastradioActivity owner, AudioItem audioitem)
    {
        outer = owner;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack)
    {
        outer.playResolvedTrack(item, resolvedTrack);
    }
    
    // only error codes -3 and -1 keep their message
    @Override
    public final void onError(String message, int errorCode)
    {
    	// Any other error code leaves errorMessage as it was, so an earlier message stays in
    	// place.
    	switch (errorCode) {
    	case TrackResolver.ERROR_NO_STREAM:
    	case TrackResolver.ERROR_UNREADABLE:
	    	outer.errorMessage = message;
		}
    }
}
