/*
 * Passes the result of resolving one AudioItem back to the activity it holds: a resolved track
 * goes to the activity's static onTrackResolved along with the item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1579151222_3378c7601b_9bd7695527$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer;
    final AudioItem item;
    
    Shoutcastradio_1579151222_3378c7601b_9bd7695527$15(
        Shoutcastradio_1579151222_3378c7601b_9bd7695527 outer,
        AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onResolved(ResolvedTrack track) {
        Shoutcastradio_1579151222_3378c7601b_9bd7695527.onTrackResolved(outer, item, track);
    }

    @Override
    public final void onError(String errorMsg, int errorType) {
        // Only the no-stream and unreadable error types store their message on the activity; other
        // error types are dropped with no change.
        if (errorType == TrackResolver.ERROR_NO_STREAM ||
            errorType == TrackResolver.ERROR_UNREADABLE) {
            outer.resolveErrorMessage = errorMsg;
        }
    }
}
