/*
 * Callback that PlayerActivity gives a TrackResolver for one AudioItem: a resolved track goes back
 * to the activity with that item, while an error only records its message, and only for two codes.
 */
package com.jalretor.del.ecuador;

final class PlayerActivity$15 implements TrackResolver.ResultListener {
    final PlayerActivity activity;
    final AudioItem item;

    PlayerActivity$15(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code)
    {
        if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
            this.activity.trackErrorMessage = message;
        }
    }

    @Override
    public final void onResolved(ResolvedTrack rt)
    {
        this.activity.onTrackResolved(this.item, rt);
    }
}
