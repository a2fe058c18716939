/*
 * Receives the outcome of resolving one audio item: a resolved track goes with that item to
 * handleResolvedTrack, and only ERROR_NO_STREAM or ERROR_UNREADABLE store their message in
 * lastErrorMessage, while other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889738_b38215436e_ca93d7341b$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578889738_b38215436e_ca93d7341b activity;
    final AudioItem item;

    Shoutcastradio_1578889738_b38215436e_ca93d7341b$15(Shoutcastradio_1578889738_b38215436e_ca93d7341b activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack res) {
        this.activity.handleResolvedTrack(this.item, res);
    }

    @Override
    public final void onError(String errMess, int errCode) {
        if (errCode == TrackResolver.ERROR_NO_STREAM || errCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastErrorMessage = errMess;
        }
    }
}
