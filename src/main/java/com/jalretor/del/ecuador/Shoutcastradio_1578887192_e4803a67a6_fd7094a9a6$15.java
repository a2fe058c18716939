/*
 * Receives the result of resolving an audio item's track and passes a resolved track to the outer
 * activity for playback. On error it keeps the message only for the no-stream and unreadable
 * codes; any other code leaves resolveErrorMessage unchanged.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$15(Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 activity,
            AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        outer.playResolvedTrack(audioItem, track);
    }
    
    @Override
    public final void onError(String error,int code) {
        if((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
            outer.resolveErrorMessage = error;
        }
    }
}
