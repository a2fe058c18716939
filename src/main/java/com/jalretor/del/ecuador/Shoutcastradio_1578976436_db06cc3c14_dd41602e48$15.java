/*
 * Takes the resolver's answer for one station item: a resolved stream goes with its item to the
 * owner's handleResolvedTrack, and a failure's text may be kept on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578976436_db06cc3c14_dd41602e48$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578976436_db06cc3c14_dd41602e48$15(Shoutcastradio_1578976436_db06cc3c14_dd41602e48 outer, AudioItem audioItem) {
        this.outer = outer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
       outer.handleResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String uri, int response) {
        // remember the failing stream for the error codes -3 and -1
        if (response == TrackResolver.ERROR_NO_STREAM || response == TrackResolver.ERROR_UNREADABLE) {
            // This stores the resolver's message, such as "No stream in " plus the URL, not a bare
            // URI; a cancel (-2) keeps the earlier value.
            outer.lastStreamErrorUri = uri;
        }
    }
}
