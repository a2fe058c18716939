/*
 * Listener that passes a resolved track to the player activity for playback and keeps the error
 * message only for two resolver error codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {
    final PlayerActivity outer;
    final AudioItem item;
    
    PlayerActivity$15 (final PlayerActivity outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onResolved(final ResolvedTrack r) {
        this.outer.playResolvedTrack(this.item, r);
    }
    
    @Override
    public final void onError(final String m, final int code) {
        // Only ERROR_UNREADABLE and ERROR_NO_STREAM store the message in lastErrorMessage; any
        // other code falls through the switch and changes nothing.
        switch (code) {
            case TrackResolver.ERROR_UNREADABLE:
            case TrackResolver.ERROR_NO_STREAM: {
                this.outer.lastErrorMessage = m;
                break;
            }
        }
    }
}
