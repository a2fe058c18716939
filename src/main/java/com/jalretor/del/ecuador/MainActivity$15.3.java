/*
 * Hands a resolved track for one audio item to the activity for playback, and keeps an error
 * message on the activity for just two resolver error codes.
 */
package com.jalretor.del.ecuador;

final class MainActivity$15 implements TrackResolver.ResultListener {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ MainActivity outer;

    MainActivity$15(MainActivity outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.audioItem, track);
    }

    @Override
    public final void onError(String message, int id) {
        // Any other error code leaves lastErrorMessage as it was.
        if (id == TrackResolver.ERROR_NO_STREAM || id == TrackResolver.ERROR_UNREADABLE) {
            this.outer.lastErrorMessage = message;
        }
    }
}
