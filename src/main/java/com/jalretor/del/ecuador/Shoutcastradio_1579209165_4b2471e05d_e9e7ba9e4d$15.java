/*
 * Result listener for resolving one AudioItem's stream. On success it hands the resolved track to
 * the activity to play; on failure it stores the message only for two error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity;
    final AudioItem audioItem;

    Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$15(Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d activity, AudioItem audioitem) {
        this.activity = activity;
        this.audioItem = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.playResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String message, int i) {
        // Any other error code leaves trackErrorMessage unchanged.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            activity.trackErrorMessage = message;
        }
    }
}
