/*
 * Resolve listener for one item. A successful resolve plays the track through the owner, and an
 * error records its source on the owner for getResolveError to return.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578888911_552c4769a4_1ff627eec7$15 implements TrackResolver.ResultListener {

    final Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner;
    final AudioItem audioItem;

    Shoutcastradio_1578888911_552c4769a4_1ff627eec7$15(Shoutcastradio_1578888911_552c4769a4_1ff627eec7 owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override public final void onResolved(ResolvedTrack track) {

        // Pairs the item captured at construction with the resolved track.
        owner.playResolvedTrack(audioItem, track);
    }

    @Override public final void onError(String source, int errorCode) {
        // Only codes -3 and -1 record the error source on the owner; every other code is ignored.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            // A later matching error overwrites the source stored by an earlier one.
            owner.lastErrorSource = source;
        }
    }
}
