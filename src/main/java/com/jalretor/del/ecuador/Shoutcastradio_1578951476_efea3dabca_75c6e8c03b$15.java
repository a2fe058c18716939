/*
 * Listener that plays the resolved track for the audio item captured at construction, and on
 * certain errors records in the outer object which track failed.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$15
    implements TrackResolver.ResultListener {
    final Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer;
    final AudioItem item;

    Shoutcastradio_1578951476_efea3dabca_75c6e8c03b$15(
            Shoutcastradio_1578951476_efea3dabca_75c6e8c03b outer,
            AudioItem audioitem) {
        this.outer = outer;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        outer.playResolvedTrack(item,
                                                                    resolvedtrack);
    }

    @Override
    public final void onError(String track_id, int error_body) {
        // Only the no-stream and unreadable codes set failedTrackId; any other error code is
        // ignored.
        if (error_body == TrackResolver.ERROR_NO_STREAM || error_body == TrackResolver.ERROR_UNREADABLE)
            outer.failedTrackId = track_id;
    }
}
