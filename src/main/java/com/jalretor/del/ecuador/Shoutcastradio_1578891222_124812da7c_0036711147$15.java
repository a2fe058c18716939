/*
 * Passes a track lookup result for the captured AudioItem back to the owner: a resolved track is
 * shown, and only some errors keep their message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578891222_124812da7c_0036711147$15
    implements TrackResolver.ResultListener {

    private final Shoutcastradio_1578891222_124812da7c_0036711147 owner;

    private final AudioItem item;

    Shoutcastradio_1578891222_124812da7c_0036711147$15(
            Shoutcastradio_1578891222_124812da7c_0036711147 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        owner.showTrackInfo(item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int responseCode) {
        // Any other response code is ignored, leaving the owner's earlier resolveErrorMessage in
        // place.
        if (responseCode == TrackResolver.ERROR_NO_STREAM || responseCode == TrackResolver.ERROR_UNREADABLE) {
            owner.resolveErrorMessage = message;
        }
    }
}
