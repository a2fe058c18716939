/*
 * Callback for a track resolution: a resolved track is handed to the activity with its audio item
 * to play, while a no-stream or unreadable error stores its message in the activity's
 * lastErrorMessage and any other error id is ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$15(Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.playResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String message, int id) {
        if (id == TrackResolver.ERROR_NO_STREAM || id == TrackResolver.ERROR_UNREADABLE) {
            activity.lastErrorMessage = message;
        }
    }
}
