/*
 * Receives a track-resolution result for one audio item and passes it to the owning activity: a
 * resolved track is played, and a no-stream or unreadable error records the failing source on the
 * activity.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$15(Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 parent, AudioItem audioItem) {
        activity = parent;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        activity.playResolvedTrack(audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String source, int error) {
        // Other error codes are ignored and leave the activity's errorSource unchanged.
        if (error == TrackResolver.ERROR_NO_STREAM || error == TrackResolver.ERROR_UNREADABLE) {
            activity.errorSource = source;
        }
    }

}
