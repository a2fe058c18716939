/*
 * Listener for a track lookup on one audio item: a successful result goes, with that item, to the
 * activity's playResolvedTrack, and an error may record its title on the activity.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements Fetcher.ResultListener {
    final /* synthetic */ ShoutcastradioActivity activity;
    final /* synthetic */ AudioItem itemToStop;

    ShoutcastradioActivity$15(ShoutcastradioActivity main, AudioItem audioitem) {
        this.activity = main;
        this.itemToStop = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        this.activity.playResolvedTrack(this.itemToStop, resolvedtrack);
    }

    @Override
    public final void onError(String errortitle, int errornum) {
        // Only these two error codes store the title; any other code is ignored and leaves
        // errorTitle unchanged.
        if (errornum == TrackResolver.ERROR_NO_STREAM || errornum == TrackResolver.ERROR_UNREADABLE) {
            this.activity.errorTitle = errortitle;
        }
    }
}
