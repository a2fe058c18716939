package com.jalretor.del.ecuador;

/**
 * Passes the resolved track, together with the item it was requested for, back to the activity.
 */
final class ShoutcastradioActivity$15 implements TrackResolver.ResultListener {

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this$0.playResolvedTrack(val$item, resolvedTrack);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 keep the message. Other codes leave resolveErrorMessage unchanged.
        if (i == -3 || i == -1) {
            this$0.resolveErrorMessage = s;
        }
    }
}
