/*
 * Relays the result of resolving one AudioItem to its owner: a resolved track goes to
 * playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578876456_64b90cfa77_74dc664698$15
        implements
        TrackResolver.ResultListener {

    final AudioItem item;

    final Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner;

    Shoutcastradio_1578876456_64b90cfa77_74dc664698$15(Shoutcastradio_1578876456_64b90cfa77_74dc664698 owner, AudioItem audioItem) {
        super();
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack track) {
        owner.playResolvedTrack(item, track);
    }

    // --------------------------------------------
    // METHODS: ResultListener Interface
    // --------------------------------------------

    @Override
    public final void onError(final String msg, final int errorCode) {
        // Only the no-stream and unreadable codes store the message in audioErrorMessage; any
        // other error code is dropped.
        if (errorCode == TrackResolver.ERROR_NO_STREAM
                || errorCode == TrackResolver.ERROR_UNREADABLE) {
            owner.audioErrorMessage = msg;
        }
    }

}
