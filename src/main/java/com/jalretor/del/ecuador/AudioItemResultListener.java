/*
 * Passes the resolver's outcome for one audio item to the activity, where a resolved track goes to
 * onTrackResolved together with that item.
 */
package com.jalretor.del.ecuador;

final class AudioItemResultListener implements TrackResolver.ResultListener {
    final Shoutcastradio_1578947682_0f340abce1_03e5352943 activity;
    final AudioItem item;

    AudioItemResultListener(Shoutcastradio_1578947682_0f340abce1_03e5352943 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolved) {
        activity.onTrackResolved(item, resolved);
    }

    @Override
    public final void onError(String resultUrl, int errorCode) {
        // Only the no-stream and unreadable codes record the result URL on the activity. Any other
        // code is ignored.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.activity.lastResultUrl = resultUrl;
            return;
        }

    }
}
