/*
 * Receives the result of resolving one track for the activity object. A resolved track is played
 * together with the captured audio item. An error only stores its message on the activity for
 * ERROR_NO_STREAM and ERROR_UNREADABLE and is otherwise dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214636_5dda360f46_11e5fbe927$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity;
    final AudioItem audioItem;
    
    Shoutcastradio_1579214636_5dda360f46_11e5fbe927$15(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 mainactivity, AudioItem audioitem) {
    	activity = mainactivity;
    	audioItem = audioitem;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.playResolvedTrack(audioItem, track);
    }
    
    @Override
    public final void onError(String errMsg, int errCode) {
        // only these error codes keep the message
        switch (errCode) {
        // Any other code leaves lastErrorMessage unchanged.
        default:
        	break;
        	
        case TrackResolver.ERROR_NO_STREAM: 
        case TrackResolver.ERROR_UNREADABLE: 
            activity.lastErrorMessage = errMsg;
            break;
        }
    }
}
