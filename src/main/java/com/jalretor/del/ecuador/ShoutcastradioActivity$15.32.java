/*
 * Forwards a track resolver's outcome for one audio item to the owning activity: a resolved track
 * goes to playResolvedTrack with that item, and only two error codes have their message stored.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final /* synthetic */ ShoutcastradioActivity owner;
    final /* synthetic */ AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack result) {
        this.owner.playResolvedTrack(this.item, result);
    }

    @Override
    public final void onError(String message, int i) {
        // Other error codes are dropped, so lastErrorMessage keeps whatever it held before.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.owner.lastErrorMessage = message;
        }
    }
}
