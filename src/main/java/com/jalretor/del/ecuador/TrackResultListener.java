/*
 * Passes a resolved stream for the item to the owner for playback; on a no-stream or unreadable
 * error it stores the message on the owner.
 */
package com.jalretor.del.ecuador;

final class TrackResultListener implements TrackResolver.ResultListener {

    final AudioPlayer owner;
    final AudioItem item;

    TrackResultListener(AudioPlayer owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedTrack track) {
        owner.playResolvedTrack(item, track);
    }

    @Override
    public final void onError(String msg, int code) {
        // Other error codes leave errorMessage unchanged.
        if ((code == TrackResolver.ERROR_NO_STREAM) || (code == TrackResolver.ERROR_UNREADABLE)) {
            owner.errorMessage = msg;
        }
    }
}
