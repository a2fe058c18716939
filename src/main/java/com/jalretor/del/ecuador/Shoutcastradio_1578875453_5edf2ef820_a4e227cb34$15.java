/*
 * Receives the result of resolving one AudioItem for the activity: a resolved track goes with the
 * item to playResolvedTrack, and an error message is kept in fetchError only for ERROR_NO_STREAM
 * or ERROR_UNREADABLE, other codes being dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity;
    final AudioItem item;

    Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$15(Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String error, int rc) {
        if (rc == TrackResolver.ERROR_NO_STREAM || rc == TrackResolver.ERROR_UNREADABLE) {
            this.activity.fetchError = error;
        }
    }
}
