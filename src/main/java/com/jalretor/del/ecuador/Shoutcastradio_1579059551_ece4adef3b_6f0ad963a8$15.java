/*
 * Passes a resolved track, together with the activity and item captured at construction, to the
 * activity class's static handleTrackResult, and stores an error message on the activity only for
 * two specific resolver error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity;
    final AudioItem item;

    Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$15(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override // com.jalretor.del.ecuador.TrackResolver.ResultListener
    public final void onResolved(ResolvedTrack track) {
        Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8.handleTrackResult(this.activity, this.item, track);
    }

    @Override // com.jalretor.del.ecuador.TrackResolver.ResultListener
    public final void onError(String message, int errorCode) {
        // Errors with other codes are dropped, and trackErrorMessage keeps its earlier value.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.trackErrorMessage = message;
        }
    }
}
