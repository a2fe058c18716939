/*
 * A TrackResolver.ResultListener tied to one AudioItem that passes the resolved track to the owner
 * for playback and, for two resolver error codes, stores the error message on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 owner;

    final AudioItem audioItem;
    Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$15(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity, AudioItem item) {
        this.owner = activity;
        this.audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolved) {
        this.owner.playResolvedTrack(this.audioItem, resolved);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code leaves lastResolveMessage unchanged.
        if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE))
            this.owner.lastResolveMessage = message;
    }
}
