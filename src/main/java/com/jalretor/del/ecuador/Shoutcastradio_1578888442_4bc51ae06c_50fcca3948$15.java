/*
 * Passes the result of resolving one audio item's track back to the activity: a resolved track is
 * played for that item, and an error message is recorded only for the no-stream and unreadable
 * error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity;
    final AudioItem item;

    Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15 (Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 shoutcastradio_1578888442_4bc51ae06c_50fcca3948, AudioItem audioItem) {
        this.activity = shoutcastradio_1578888442_4bc51ae06c_50fcca3948;
        this.item = audioItem;
    }

    @Override
    public final void onResolved (ResolvedTrack trackResult) {
        this.activity.playResolvedTrack(this.item, trackResult);
    }

    @Override
    public final void onError (String message, int i) {
        // Other error codes leave trackInfoError unchanged.
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.trackInfoError = message;
        }
    }
}
