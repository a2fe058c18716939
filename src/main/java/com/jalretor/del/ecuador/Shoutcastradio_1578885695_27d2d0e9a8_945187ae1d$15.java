/*
 * Receives the outcome of resolving one audio item for the activity. A resolved track is handed,
 * together with the item, to handleResolvedTrack. An error message is kept in lastErrorMessage
 * only for the no-stream and unreadable codes; any other code is dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$15 implements TrackResolver.ResultListener {
    Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$15(Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity, AudioItem _aParam) {
        this.activity = activity;
        this.audioItem = _aParam;
    }

    final Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d activity;
    final AudioItem audioItem;

    @Override
    public final void onResolved(ResolvedTrack track) {
        activity.handleResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) activity.lastErrorMessage = errorMessage;
    }

}
