/*
 * Result callback bound to one audio item: a resolved track is passed to the activity to play that
 * item, while an error message is kept only for the no-stream and unreadable error codes and every
 * other code is ignored.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {

    final ShoutcastradioActivity outer;
    final AudioItem audioItem;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        outer.playResolvedTrack(audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String s, int i) {
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            outer.resolveErrorMessage = s;
        }
    }
}
