/*
 * Result listener for resolving an audio item's track: a resolved track is handed back to the
 * activity to request its track info, while an error is kept as the activity's last error message
 * only for the no-stream and unreadable codes, and other codes are dropped.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity;
    final AudioItem audioItem;

    Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$15(
            final Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 activity,
            final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(final ResolvedTrack resolvedTrack) {
        this.activity.sendRetrieveTrackInfoRequest(
                this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String errorMsg, final int errorCode) {
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastErrorMessage = errorMsg;
        }
    }
}
