/*
 * Receives the result of resolving one AudioItem's track for the activity. On success it plays the
 * track; for errors, only two codes record their message, and all others are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578949329_63527e03f1_68d9a623a1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578949329_63527e03f1_68d9a623a1 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578949329_63527e03f1_68d9a623a1$15(Shoutcastradio_1578949329_63527e03f1_68d9a623a1 outer,
            AudioItem item) {
        activity = outer;
        audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack r) {
        // Hands back the same item this listener was created with.
        activity.playResolvedTrack(audioItem, r);
    }

    @Override
    public final void onError(String message, int error) {
        // only error codes -3 and -1 keep their message
        if (error == TrackResolver.ERROR_NO_STREAM || error == TrackResolver.ERROR_UNREADABLE) {
            activity.resolveErrorMessage = message;
        }
    }
}
