/*
 * Listens for the result of resolving one audio item's track for the station activity it holds. A
 * resolved track is handed back to that activity with the item, and an error message is kept only
 * for two error codes.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$15
implements TrackResolver.ResultListener {
    final Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578891071_0e7c30fe72_40ac34f604$15(Shoutcastradio_1578891071_0e7c30fe72_40ac34f604 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.outer.useResolvedTrackInfo(this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE record a message on the activity; any other
        // error code is ignored.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.outer.trackResolveError = message;
        }
    }
}
