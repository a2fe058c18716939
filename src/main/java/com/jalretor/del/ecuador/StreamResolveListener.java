/*
 * Passes the stream resolution result for one audio item back to the activity. A resolved track is
 * forwarded together with the item. Only two error codes store the message in trackErrorMessage;
 * any other code is ignored.
 */
package com.jalretor.del.ecuador;

final class StreamResolveListener implements TrackResolver.ResultListener {

    private final Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity;

    private final AudioItem item;

    /**
     * Creates a new StreamResolveListener.
     *
     * @param activity
     *            the activity to report to
     * @param item
     *            the audio item
     */
    StreamResolveListener(Shoutcastradio_1578887057_7aea096b5d_509c84dd62 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        activity.onTrackResolved(item, resolvedTrack);
    }

    @Override
    public final void onError(final String errorMessage, final int errorCode) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE keep their message; every other error code
        // leaves trackErrorMessage unchanged.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            activity.trackErrorMessage = errorMessage;
        }
    }

}
