/*
 * Receives the result of resolving a track for one AudioItem. On success it hands the item and the
 * resolved track to the held activity for playback. On an error it records the message only for
 * the no-stream and unreadable codes and ignores every other code.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578884924_a03551e159_2f8a8c790c$15 implements TrackResolver.ResultListener {
    final Shoutcastradio_1578884924_a03551e159_2f8a8c790c activity;
    final AudioItem item;

    Shoutcastradio_1578884924_a03551e159_2f8a8c790c$15(Shoutcastradio_1578884924_a03551e159_2f8a8c790c shoutcastradio_1578884924_a03551e159_2f8a8c790c, AudioItem audioItem) {
        this.activity = shoutcastradio_1578884924_a03551e159_2f8a8c790c;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        this.activity.playResolvedTrack(this.item, resolvedTrack);
    }

    @Override
    public final void onError(String message, int i) {
        if (i == TrackResolver.ERROR_NO_STREAM || i == TrackResolver.ERROR_UNREADABLE) {
            this.activity.errorMessage = message;
        }
    }
}
