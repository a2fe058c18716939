/*
 * Ties one track resolution to an owner and an audio item: a resolved track is handed back to the
 * owner to play that item, while some errors record the failed track id on the owner.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$15 implements TrackResolver.ResultListener {

    final AudioItem item;

    final Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 owner;

    Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$15(Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 shoutcastradio_1578875532_3f29204fdb_d20557c0a4,
                                                       AudioItem audioitem) {
        owner = shoutcastradio_1578875532_3f29204fdb_d20557c0a4;
        item = audioitem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        owner.playResolvedTrack(item, resolvedTrack);
    }

    @Override
    public final void onError(String trackId, int resolutionStatus) {
        // Only the no-stream and unreadable errors are recorded in unresolvedTrackId; other codes
        // leave the owner unchanged.
        if (resolutionStatus == TrackResolver.ERROR_NO_STREAM
                || resolutionStatus == TrackResolver.ERROR_UNREADABLE)
            owner.unresolvedTrackId = trackId;
    }
}
