/*
 * Hands a resolved track, with the activity and audio item captured at construction, to a static
 * handler on the activity. On error, only ERROR_NO_STREAM and ERROR_UNREADABLE store the message
 * in the activity's loadErrorMessage. Any other code leaves the activity unchanged.
 */
package com.jalretor.del.ecuador;

/**
 * Receives the result of fetching the track for an audio item.
 */
final class Shoutcastradio_1578951129_b6f6643dbc_92270da964$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578951129_b6f6643dbc_92270da964$15(Shoutcastradio_1578951129_b6f6643dbc_92270da964 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack trackData) {
        Shoutcastradio_1578951129_b6f6643dbc_92270da964.onTrackResolved(this.activity, this.audioItem, trackData);
    }

    @Override
    public final void onError(String error_message, int error_code) {
        if (error_code == TrackResolver.ERROR_NO_STREAM || error_code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.loadErrorMessage = error_message;
        }
    }
}
