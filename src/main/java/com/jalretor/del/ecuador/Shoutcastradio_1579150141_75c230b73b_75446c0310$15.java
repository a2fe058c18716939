/*
 * Passes the result of resolving a track back to the activity that asked for it: a resolved track
 * is played with the captured item, and only no-stream or unreadable errors store their message on
 * the activity, while other error types are dropped.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the outcome of resolving a track for an {@link AudioItem}.
 */
final class Shoutcastradio_1579150141_75c230b73b_75446c0310$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579150141_75c230b73b_75446c0310 outer;
    final AudioItem audioItem;
    
    Shoutcastradio_1579150141_75c230b73b_75446c0310$15(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity, AudioItem audioItem) {
        this.outer = activity;
    	this.audioItem = audioItem;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack track) {
        outer.playResolvedTrack(audioItem, track);
    }
    
    @Override
    public final void onError(final String message, final int type) {
        switch (type) {
        case TrackResolver.ERROR_NO_STREAM:
        case TrackResolver.ERROR_UNREADABLE:
            outer.errorMessage = message;
            break;
        default:
            break;
        }
    }
}
