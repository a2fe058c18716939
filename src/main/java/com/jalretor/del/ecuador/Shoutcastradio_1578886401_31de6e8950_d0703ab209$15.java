/*
 * Listens for the outcome of resolving one AudioItem for its activity. A successful resolve goes
 * to the activity's onTrackResolved together with the item captured at construction. A failure can
 * only change the activity's errorMessage, which getResolveError later returns.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578886401_31de6e8950_d0703ab209$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity;
    /**
     * It is fixed when the listener is made, so every onResolved call refers to this same item.
     */
    final AudioItem item;

    Shoutcastradio_1578886401_31de6e8950_d0703ab209$15(Shoutcastradio_1578886401_31de6e8950_d0703ab209 activity,
                        AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        activity.onTrackResolved(item, resolvedTrack);
    }

    /**
     * Statuses other than -3 and -1 leave the activity's current errorMessage unchanged.
     */
    @Override
    public final void onError(String msg, int status) {
        // only these two failure codes keep their message
        if (status == TrackResolver.ERROR_NO_STREAM) {
            // Both accepted codes store the message the same way, so a later qualifying error
            // overwrites an earlier message.
            activity.errorMessage = msg;
        } else if (status == TrackResolver.ERROR_UNREADABLE) {
            activity.errorMessage = msg;
        }
    }

}
