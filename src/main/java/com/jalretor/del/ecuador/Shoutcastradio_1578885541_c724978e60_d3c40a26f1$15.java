/*
 * Hands the result of resolving one audio item's track back to the activity held in the
 * constructor.
 */
package com.jalretor.del.ecuador;

/** Receives the result of resolving the track of an AudioItem.
 */
final class Shoutcastradio_1578885541_c724978e60_d3c40a26f1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578885541_c724978e60_d3c40a26f1$15(Shoutcastradio_1578885541_c724978e60_d3c40a26f1 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;

    }

    @Override
    public final void onResolved(ResolvedTrack result) {
        this.activity.updateTrackInfo(this.audioItem, result);
    }

    @Override
    public final void onError(String errorMsg, int errorCode) {
        // Only these two error codes record the message; any other code is dropped and
        // errorMessage keeps its earlier value.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE))
            this.activity.errorMessage = errorMsg;
    }
}
