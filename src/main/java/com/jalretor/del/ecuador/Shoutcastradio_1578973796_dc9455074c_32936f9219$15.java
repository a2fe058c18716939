/*
 * Result callback tied to one activity and one audio item: a resolved track is passed to the
 * activity's playResolvedTrack for that item, and an error only records its message in the
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578973796_dc9455074c_32936f9219$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578973796_dc9455074c_32936f9219 outer;

    final AudioItem audioItem;

    Shoutcastradio_1578973796_dc9455074c_32936f9219$15(Shoutcastradio_1578973796_dc9455074c_32936f9219 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only the no-stream and unreadable codes store the message; any other code leaves
        // lastErrorMessage unchanged.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
            this.outer.lastErrorMessage = errorMessage;
        }
    }
}
