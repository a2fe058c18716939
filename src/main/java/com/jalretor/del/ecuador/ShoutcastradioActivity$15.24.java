/*
 * Listener for resolving a track for one audio item: a resolved track is passed, with the activity
 * and item, to ShoutcastradioActivity.onTrackResolved, and an error only records its message.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioActivity activity;
    final AudioItem item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {
        ShoutcastradioActivity.onTrackResolved(activity, item, resolvedtrack);
    }

    /**
     * For other error codes, resolveMessage keeps its previous value.
     */
    @Override
    public final void onError(String s, int i) {
        // only the messages for codes -3 and -1 are kept
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE)
            activity.resolveMessage = s;
    }
}
