/*
 * Receives the result of a TrackResolver lookup for one AudioItem and passes it back to the object
 * held in mediaPlayer through handleResolvedTrack.
 */
package com.jalretor.del.ecuador;

final class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$15 implements TrackResolver.ResultListener {
    final AudioItem item;
    final Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer;

    Shoutcastradio_1578890696_285f1b773f_2e20dd22c9$15(Shoutcastradio_1578890696_285f1b773f_2e20dd22c9 mediaPlayer, AudioItem paramAudioItem) {
        this.mediaPlayer = mediaPlayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.handleResolvedTrack(this.mediaPlayer, this.item, resolvedTrack);
    }

    @Override
    public final void onError(String summary, int type) {
        // Only ERROR_NO_STREAM and ERROR_UNREADABLE put the summary into statusMessage; other
        // error types leave it unchanged.
        if (type == TrackResolver.ERROR_NO_STREAM || type == TrackResolver.ERROR_UNREADABLE) {
            this.mediaPlayer.statusMessage = summary;
        }
    }
}
