/*
 * Listener for a TrackResolver request on one AudioItem. A resolved track is passed, together with
 * that item, to the outer activity's playResolvedTrack. Only ERROR_NO_STREAM and ERROR_UNREADABLE
 * record the failing id in the outer lastFailedId; every other error reason is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578583163_9621385725_9b3b009be0$15 implements TrackResolver.ResultListener {
    private final AudioItem item;
    private final Shoutcastradio_1578583163_9621385725_9b3b009be0 outer;

    Shoutcastradio_1578583163_9621385725_9b3b009be0$15(Shoutcastradio_1578583163_9621385725_9b3b009be0 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.outer.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String id, int reason) {
        if (reason == TrackResolver.ERROR_NO_STREAM || reason == TrackResolver.ERROR_UNREADABLE) {
            this.outer.lastFailedId = id;
        }
    }
}
