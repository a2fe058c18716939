/*
 * Receives a track resolver's result for one audio item. A resolved stream is handed back to the
 * activity with that item for playback. An error only stores its message on the activity when the
 * code is ERROR_NO_STREAM or ERROR_UNREADABLE, and any other code leaves the activity untouched.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity;
    final AudioItem item;

    Shoutcastradio_1579213045_b1c7004da6_df5770f0e1$15(Shoutcastradio_1579213045_b1c7004da6_df5770f0e1 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack stream) {
        activity.playResolvedTrack(item, stream);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            activity.streamErrorMessage = message;
        }
    }
}
