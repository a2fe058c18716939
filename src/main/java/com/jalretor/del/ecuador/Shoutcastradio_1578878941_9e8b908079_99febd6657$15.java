/*
 * Listener for resolving one AudioItem: a resolved track goes to the activity's playResolvedTrack
 * together with the same item, while two error codes leave their message in the activity's
 * lastErrorMessage.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878941_9e8b908079_99febd6657$15 implements TrackResolver.ResultListener {
    final AudioItem audioItem;
    final Shoutcastradio_1578878941_9e8b908079_99febd6657 activity;

    Shoutcastradio_1578878941_9e8b908079_99febd6657$15(Shoutcastradio_1578878941_9e8b908079_99febd6657 shoutcastradio_1578878941_9e8b908079_99febd6657, AudioItem audioItem) {
        this.activity = shoutcastradio_1578878941_9e8b908079_99febd6657;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        // Any other error code is dropped, and no error path plays anything.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastErrorMessage = message;
        }
    }
}
