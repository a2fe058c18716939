/*
 * Listener that receives the result of track resolution for one audio item: a resolved track is
 * passed with that item to the outer playResolvedTrack, and for the no-stream and unreadable error
 * codes the message is stored in trackErrorMessage. Any other error code is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer;

    Shoutcastradio_1579211935_4a922d8815_bb5ef3767f$15(Shoutcastradio_1579211935_4a922d8815_bb5ef3767f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // com.jalretor.del.ecuador.TrackResolver.ResultListener
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.item, track);
    }

    @Override // com.jalretor.del.ecuador.TrackResolver.ResultListener
    public final void onError(String error, int errorCode) {
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.outer.trackErrorMessage = error;
        }
    }
}
