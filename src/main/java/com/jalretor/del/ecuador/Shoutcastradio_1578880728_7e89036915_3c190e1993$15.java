/*
 * Forwards the outcome of resolving one AudioItem back to the activity that started it.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578880728_7e89036915_3c190e1993$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578880728_7e89036915_3c190e1993 outer;
    final AudioItem item;

    Shoutcastradio_1578880728_7e89036915_3c190e1993$15(Shoutcastradio_1578880728_7e89036915_3c190e1993 activity,
            AudioItem audioitem) {

        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedtrack) {

        outer.playResolvedTrack(item, resolvedtrack);
    }

    @Override
    public final void onError(String message, int code) {

        // Only these two codes store the message in trackErrorMessage; any other error code is
        // dropped, and no error path plays anything.
        if (code == TrackResolver.ERROR_NO_STREAM || code == TrackResolver.ERROR_UNREADABLE) {

            outer.trackErrorMessage = message;
        }
    }
}
