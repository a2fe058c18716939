/*
 * Resolver callback tied to one AudioItem. On success it hands the item and the resolved track to
 * the outer activity's playResolvedTrack. On error it stores the message only for ERROR_NO_STREAM
 * and ERROR_UNREADABLE and ignores every other code.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880362_6428dc845c_06325875da$15
        implements TrackResolver.ResultListener
{
    final Shoutcastradio_1578880362_6428dc845c_06325875da outer;
    final AudioItem item;

    Shoutcastradio_1578880362_6428dc845c_06325875da$15(final Shoutcastradio_1578880362_6428dc845c_06325875da outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.outer.lastResolveMessage = message;
        }
    }
}
