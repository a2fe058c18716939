/*
 * Forwards the track resolver's result to the activity: a resolved track is played with the stored
 * audio item, and an error message is kept only for the no-stream and unreadable error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity;
    final AudioItem item;

    Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$15(final Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 activity,
                                                        final AudioItem audioItem) {

        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Messages with any other error code are dropped, so an earlier stored message is left in
        // place.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            activity.errorMessage = message;
        }
    }
}
