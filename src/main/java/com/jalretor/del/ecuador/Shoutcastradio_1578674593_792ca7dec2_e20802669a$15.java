/*
 * Receives a track-resolution result for one audio item in the activity. A resolved track goes to
 * the activity's static onTrackResolved. An error message is stored in resolveError only for
 * ERROR_NO_STREAM or ERROR_UNREADABLE; other error codes are ignored.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674593_792ca7dec2_e20802669a$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1578674593_792ca7dec2_e20802669a activity;

    Shoutcastradio_1578674593_792ca7dec2_e20802669a$15(Shoutcastradio_1578674593_792ca7dec2_e20802669a activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        Shoutcastradio_1578674593_792ca7dec2_e20802669a.onTrackResolved(this.activity, this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.activity.resolveError = message;
        }
    }
}
