/*
 * Takes the result of resolving one audio item. A resolved track goes to the activity's
 * playResolvedTrack, paired with the item captured at construction. An error only records its
 * path.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity;
    final AudioItem item;

    Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$15(Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        this.activity.playResolvedTrack(this.item, track);
    }

    @Override
    public final void onError(String path, int status) {
        // Remember the path for the statuses -3 and -1
        if (status == TrackResolver.ERROR_NO_STREAM || status == TrackResolver.ERROR_UNREADABLE) {
            // Any other error status leaves lastErrorPath unchanged, so it keeps the path from an
            // earlier matching error.
            this.activity.lastErrorPath = path;
        }
    }
}
