/*
 * Receives a track resolution result for one audio item and hands it to the activity. On success,
 * the resolved track goes to applyResolvedTrack. On error, the URL is kept only for the no-stream
 * and unreadable codes, and any other error code leaves the activity unchanged.
 */
package com.jalretor.del.ecuador;

// ******************************************************************
// Anonymous inner types
// ******************************************************************

final class Shoutcastradio_1579059771_821d8e8e19_98de1e3819$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity;
    final AudioItem item;

    Shoutcastradio_1579059771_821d8e8e19_98de1e3819$15(Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack rt) {
        Shoutcastradio_1579059771_821d8e8e19_98de1e3819.applyResolvedTrack(this.activity, this.item, rt);
    }

    @Override
    public final void onError(String tu, int ec) {
        if ((ec == TrackResolver.ERROR_NO_STREAM || ec == TrackResolver.ERROR_UNREADABLE)) {
            this.activity.unresolvedUrl = tu;
        }
    }
}
