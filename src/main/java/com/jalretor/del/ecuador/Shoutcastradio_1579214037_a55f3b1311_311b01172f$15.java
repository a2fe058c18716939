/*
 * Bridges a track-resolver result back to the activity for one captured item: a success hands the
 * item and its resolved track to handleResolvedTrack, while an error can only record a message and
 * shows nothing itself.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579214037_a55f3b1311_311b01172f$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity;
    final AudioItem item;

    Shoutcastradio_1579214037_a55f3b1311_311b01172f$15(final Shoutcastradio_1579214037_a55f3b1311_311b01172f activity,
                                                       final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.activity.handleResolvedTrack(this.item, track);
    }

    /**
     * Any other error code is dropped, so trackErrorMessage keeps whatever value it had before.
     */
    @Override
    public final void onError(String message, int error) {
        // For these error codes, keep the error message.
        if (error == TrackResolver.ERROR_NO_STREAM || error == TrackResolver.ERROR_UNREADABLE) {
            this.activity.trackErrorMessage = message;
        }
    }

}
