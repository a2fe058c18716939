/*
 * Listens for the result of resolving the track of one audio item for the given activity. A
 * resolved track goes straight to onTrackResolved with that item, while errors only record their
 * details.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578889821_4c11c9422e_52308c3c4f outer;
    final AudioItem item;

    Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$15(Shoutcastradio_1578889821_4c11c9422e_52308c3c4f activity,final AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack trackUri) {
        outer.onTrackResolved(item, trackUri);
    }

    @Override
    public final void onError(final String errorDetails, final int errType) {
        // Only the no-stream and unreadable error types are recorded; any other type leaves the
        // previous lastErrorDetails in place.
        if (errType == TrackResolver.ERROR_NO_STREAM || errType == TrackResolver.ERROR_UNREADABLE)
            outer.lastErrorDetails = errorDetails;
    }
}
