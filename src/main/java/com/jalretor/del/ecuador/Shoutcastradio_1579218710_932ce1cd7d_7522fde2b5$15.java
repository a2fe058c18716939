/*
 * Receives a TrackResolver result for one AudioItem: a resolved track is handed to the owning
 * activity to play, and only the no-stream and unreadable error codes leave their message on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 owner;
    final AudioItem item;

    Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$15(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.owner.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other error code is ignored here, and the activity's errorMessage keeps its previous
        // value.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {
            this.owner.errorMessage = message;
        }

    }
}
