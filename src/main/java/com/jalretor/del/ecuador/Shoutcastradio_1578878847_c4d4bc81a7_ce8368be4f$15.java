/*
 * Resolver callback bound to one audio item: a resolved track goes to the activity for playback
 * with that item, and errors only record a message.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f outer;
    final AudioItem audioItem;

    Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$15(Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f activity, AudioItem item) {
        super();
        this.outer = activity;
        this.audioItem = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        outer.playResolvedTrack(audioItem, track);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only the no-stream and unreadable codes store the message; any other code leaves
        // lastErrorMessage unchanged.
        switch (errorCode) {
            default:
                break;
            case TrackResolver.ERROR_NO_STREAM:
            case TrackResolver.ERROR_UNREADABLE:
                outer.lastErrorMessage = errorMessage;
                break;
        }
    }
}
