/*
 * Listens for the resolution of one audio item's track and relays the outcome to owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$15
        implements TrackResolver.ResultListener {

    Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$15(Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c shoutcastradio_1578971255_ee4c55d37c_0d7a18385c, AudioItem audioitem) {
        owner = shoutcastradio_1578971255_ee4c55d37c_0d7a18385c;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        // Passes the item captured at construction together with the resolved track.
        owner.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String s, int i) {
        // Only no-stream and unreadable errors store their message on owner; other error codes are
        // dropped silently.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            owner.message = s;
        }
    }

    final Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c owner;
    final AudioItem item;
}
