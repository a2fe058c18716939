/*
 * Receives a TrackResolver result for one AudioItem and hands the resolved track, together with
 * that item, back to the held Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 instance.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$15 implements TrackResolver.ResultListener {

	Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$15(final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
	}

    @Override
	public final void onResolved(final ResolvedTrack resolvedTrack) {
        activity.setDownloadedTrackInfo(item, resolvedTrack);
	}

	@Override
	public final void onError(final String url, final int error) {
		// Only the no-stream and unreadable errors record the URL in lastFailedUrl; any other
		// error code is ignored.
		if (error == TrackResolver.ERROR_NO_STREAM || error == TrackResolver.ERROR_UNREADABLE) {
            activity.lastFailedUrl = url;
		}
	}

    final Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 activity;
    final AudioItem item;
}
