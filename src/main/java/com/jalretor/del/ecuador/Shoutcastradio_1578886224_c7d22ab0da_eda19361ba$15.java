/*
 * Receives the result of resolving one audio item. A resolved track is handed, together with that
 * item, to the activity for playback. An error is recorded only for the two listed codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$15 implements TrackResolver.ResultListener {
    
    final Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity;
    
    final AudioItem audioItem;
    
    Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$15(Shoutcastradio_1578886224_c7d22ab0da_eda19361ba activity, AudioItem audioitem) {
        
        this.activity = activity;
        audioItem = audioitem;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.playResolvedTrack(audioItem, track);
    }
    
    @Override
    public final void onError(String errorMsg, int err) {
        // Any other error code is ignored and leaves the activity's errorMessage as it was.
        if(err == TrackResolver.ERROR_NO_STREAM || err == TrackResolver.ERROR_UNREADABLE) {
            activity.errorMessage = errorMsg;
        }
    }
    
}
