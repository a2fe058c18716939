/*
 * Listener given to TrackResolver for one audio item. A resolved track is passed back to the outer
 * object together with that item. An error only records the failing id, and only for the
 * ERROR_NO_STREAM and ERROR_UNREADABLE codes; every other code is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579227921_2f7f957cde_8405104caf$15 implements TrackResolver.ResultListener {
    
    final Shoutcastradio_1579227921_2f7f957cde_8405104caf outer;
    final AudioItem audioItem;


    Shoutcastradio_1579227921_2f7f957cde_8405104caf$15(Shoutcastradio_1579227921_2f7f957cde_8405104caf listener, AudioItem audioItem) {
        this.outer = listener;
        this.audioItem = audioItem;
    }
    @Override
    public final void onResolved(ResolvedTrack result) {
        outer.onTrackResolved(audioItem, result);
    }

    @Override
    public final void onError(String id, int sourceId) {
        if (sourceId == TrackResolver.ERROR_NO_STREAM || sourceId == TrackResolver.ERROR_UNREADABLE) {
            outer.trackId = id;
        }
    }
}
