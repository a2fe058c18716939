/*
 * Receives the result of resolving one audio item for the activity it holds: a resolved track goes
 * to the activity's applyTrackResult with that item, and an error is recorded only for two types.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$15 implements
        TrackResolver.ResultListener {
    final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity;
    final AudioItem item;

    Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$15(final Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity,
                                                       final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack track) {
        Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.applyTrackResult(this.activity, this.item, track);
    }

    @Override
    public final void onError(final String error, final int type) {
        // Only these two error types are kept.
        if (type == TrackResolver.ERROR_NO_STREAM || type == TrackResolver.ERROR_UNREADABLE) {
            // Other error types leave playlistError as it was.
            this.activity.playlistError = error;
        }
    }
}
