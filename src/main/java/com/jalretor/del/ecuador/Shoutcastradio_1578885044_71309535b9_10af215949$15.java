/*
 * Receives the outcome of resolving the captured AudioItem. A resolved track is passed to the
 * outer object's playResolvedTrack. An error message is stored in trackErrorMessage only for the
 * no-stream and unreadable codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578885044_71309535b9_10af215949$15 implements TrackResolver.ResultListener {
    @Override
    public void onResolved(ResolvedTrack resolvedTrack) {
        outer.playResolvedTrack(item, resolvedTrack);
    }

    Shoutcastradio_1578885044_71309535b9_10af215949$15(final Shoutcastradio_1578885044_71309535b9_10af215949 outer,
                          final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onError(String error, int errorCode) {
        // Any other error code is ignored, so trackErrorMessage keeps its earlier value.
        if ((errorCode == TrackResolver.ERROR_NO_STREAM) || (errorCode == TrackResolver.ERROR_UNREADABLE)) {
            outer.trackErrorMessage = error;
        }
    }

    final Shoutcastradio_1578885044_71309535b9_10af215949 outer;

    final AudioItem item;
}
