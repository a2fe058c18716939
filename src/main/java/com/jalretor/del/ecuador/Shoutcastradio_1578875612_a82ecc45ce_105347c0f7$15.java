/*
 * Listener for resolving one AudioItem: a resolved track is handed to the activity's
 * playResolvedTrack together with that item.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 outer;
    final AudioItem audioItem;

    Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$15(Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 activity, AudioItem audioItem) {
        this.outer = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.outer.playResolvedTrack(this.audioItem, resolvedTrack);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only these two codes store the message in resolveErrorMessage; any other code leaves it
        // unchanged, and nothing is played or shown.
        if (errorCode == TrackResolver.ERROR_NO_STREAM || errorCode == TrackResolver.ERROR_UNREADABLE) {
            this.outer.resolveErrorMessage = message;
        }
    }
}
