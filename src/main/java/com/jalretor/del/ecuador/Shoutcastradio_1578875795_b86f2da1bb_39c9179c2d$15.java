/*
 * Result listener for resolving an audio item's stream: a resolved track goes to the activity for
 * playback together with the item, and an error may leave a message on the activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity;
    final AudioItem item;

    Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$15(Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        activity.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only the messages of status codes -3 and -1 are kept
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            // Other codes leave the activity's previous statusMessage unchanged.
            activity.statusMessage = message;
        }
    }
}
