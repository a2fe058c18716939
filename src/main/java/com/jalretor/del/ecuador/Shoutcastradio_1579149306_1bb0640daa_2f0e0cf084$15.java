/*
 * Listener for a track resolution: a resolved track is played by the activity together with the
 * stored item, while an error only records its message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity;

    Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$15(Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        activity.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only the no-stream and unreadable codes store the message in errorMessage; any other
        // code is ignored.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
            activity.errorMessage = message;
        }
    }
}
