/*
 * Receives the outcome of resolving one audio item's stream for the station activity: a resolved
 * track starts playback, and only some errors are recorded.
 */
package com.jalretor.del.ecuador;

final class ShoutcastradioStationActivity$15 implements TrackResolver.ResultListener {
    final ShoutcastradioStationActivity activity;
    final AudioItem item;

    ShoutcastradioStationActivity$15(ShoutcastradioStationActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String errorString, int responseCode) {
        // Only the no-stream and unreadable codes save their message in lastResolveError. Other
        // codes are ignored, so the earlier message stays.
        if (responseCode == TrackResolver.ERROR_NO_STREAM || responseCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastResolveError = errorString;
        }
    }
}
